/*
 * Static store for the current user's details and last position, kept as strings in a private
 * SharedPreferences file named mydata. initSharedPreferences must run before any getter or setter,
 * since they all use the static reference it sets. Each setter writes one value and commits
 * synchronously; the password is kept only as its digest, and destroyAllCookies wipes every key.
 */
package com.zenranix.wiplab.zenranix.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.google.android.gms.maps.model.LatLng;

public class MyCookie
{

    /**
     * Null until initSharedPreferences runs; a getter or setter called earlier throws
     * NullPointerException.
     */
    private static SharedPreferences cookie;

    public static void initSharedPreferences(Context context)
    {
        // destroyAllCookies must open the same "mydata" name to clear these values.
        cookie = context.getSharedPreferences("mydata", Context.MODE_PRIVATE);
    }

    public static LatLng getMyPosition()
    {
        // A position counts as stored once lat is present; null means no position has been saved
        // yet.
        if (cookie.getString("lat", null) == null)
            return null;
        return new LatLng(Double.valueOf(cookie.getString("lat", null)),
                Double.valueOf(cookie.getString("lng", null)));
    }

    public static void setMyPosition(LatLng pos)
    {
        // The two coordinates go in separate commits, each as the decimal string that
        // Double.valueOf reads back in getMyPosition.
        cookie.edit().putString("lat", String.valueOf(pos.latitude)).commit();
        cookie.edit().putString("lng", String.valueOf(pos.longitude)).commit();
    }

    public static String getEmail()
    {
        return cookie.getString("email", null);
    }

    public static void setEmail(String email)
    {
        cookie.edit().putString("email", email).commit();
    }
    /**
     * Returns the stored hex digest, never the password that was passed to setPassword.
     */
    public static String getPassword()
    {
        return cookie.getString("password", null);
    }

    public static void setPassword(String password)
    {
        cookie.edit().putString("password", digest(password)).commit();
    }

    /** The password's SHA-256 digest in hex: what is kept in place of the password itself. */
    public static String digest(String password)
    {
        try {
            StringBuilder hex = new StringBuilder();
            // Each of the 32 digest bytes becomes two lower-case hex digits, giving 64 characters;
            // a byte of -1 formats as ff. A null password throws NullPointerException at getBytes.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256; the checked exception is rethrown
            // unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String getIdUtente()
    {
        return cookie.getString("id_utente", null);
    }

    public static void setIdUtente(String idUtente)
    {
        cookie.edit().putString("id_utente", idUtente).commit();
    }

    public static String getUsername()
    {
        return cookie.getString("username", null);
    }

    public static void setUsername(String username)
    {
        cookie.edit().putString("username", username).commit();
    }

    public static String getCognome()
    {
        return cookie.getString("cognome", null);
    }

    public static void setCognome(String cognome)
    {
        cookie.edit().putString("cognome", cognome).commit();
    }

    public static String getNome()
    {
        return cookie.getString("nome", null);
    }

    public static void setNome(String nome)
    {
        cookie.edit().putString("nome", nome).commit();
    }

    public static String getProfiloImage()
    {
        return cookie.getString("profilo_image", null);
    }

    public static void setProfiloImage(String idFBUtente)
    {
        cookie.edit().putString("profilo_image", idFBUtente).commit();
    }

    public static void destroyAllCookies(Context context)
    {
        // Opens the file by name from the given context, so it works even if initSharedPreferences
        // was never called; clear removes every key in it.
        SharedPreferences preferences = context.getSharedPreferences("mydata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }



}
