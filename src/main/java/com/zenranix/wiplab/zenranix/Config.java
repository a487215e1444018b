/*
 * Holds shared constants: three upload addresses on the app server and the name of the directory
 * for stored images.
 */
package com.zenranix.wiplab.zenranix;

public class Config {
    // file upload urls

    public static final String FILE_UPLOAD_URL = "http://www.app-server.example/programma/app/carica_foto_profilo.php";
    public static final String FILE_UPLOAD_URL_AZIENDA = "http://www.app-server.example/programma/app/upload_foto.php";
    public static final String FILE_UPLOAD_URL_RECENSIONE = "http://www.app-server.example/programma/app/scrivi_recensione.php";

    // Directory name to store images
    public static final String IMAGE_DIRECTORY_NAME = "1piu1";

}
