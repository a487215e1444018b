package com.zenranix.wiplab.zenranix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/** Posts to the stand-in backend directly, for what a test sets up or checks beside the screens. */
final class Backend {

    private Backend() {
    }

    static String post(String script, String... fields) {
        try {
            HttpPost post = new HttpPost("http://www.app-server.example/programma/app/" + script);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (int i = 0; i < fields.length; i += 2) {
                pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
            }
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
