/*
 * Holds static file helpers.
 */
package utilidades;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Funciones de apoyo de la aplicación.
 */
public class Utilidades {

    /*
     * Lee todo el contenido de un archivo.
     * Args:
     * archivo: el archivo a leer.
     * return: los bytes del archivo.
     * */
    public static byte[] leerBytes(File archivo) throws IOException {
        // The array is sized from the length at the start; readFully then fails with EOFException
        // if the file has shrunk, and bytes past that length are never read.
        byte[] bytes = new byte[(int) archivo.length()];
        try (DataInputStream entrada = new DataInputStream(new FileInputStream(archivo))) {
            entrada.readFully(bytes);
        }
        return bytes;
    }
}
