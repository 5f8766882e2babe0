/*
 * Loads certificate files into byte arrays and runs a sign-then-verify round trip with PFXControl.
 * The same file bytes are used both to sign a fixed message and to extract the certificate that
 * checks the signature. The verification result is printed.
 */
package org.melrodex.pdfdroid.analysis;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.Certificate;

public class Test1 {
    /**
     * Reads the whole file into an array sized from its length. Returns null if the file
     * cannot be opened or read in full.
     */
    public static byte[] getData(String path) {
        File file = new File(path);
        byte[] buffer = null;
        FileInputStream pfx = null;
        try {
            pfx = new FileInputStream(file);
            // The length is cast to int, and readFully throws EOFException if the stream ends
            // before the buffer is full.
            buffer = new byte[(int) file.length()];
            new DataInputStream(pfx).readFully(buffer);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            buffer = null;
        } finally {
            // Runs on both success and failure, so the stream is closed in either case.
            FileUtils.closeStream(pfx);
        }
        return buffer;
    }

    public static void main(String[] args) {
        try {
            PFXControl p = new PFXControl();
            File file = new File("F:/演示资源/证书/test1.pfx");

            FileInputStream pfx = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            pfx.read(buffer);
            pfx.close();

            // The same bytes and arguments are passed to sign and getCertificate, so both use one
            // key store.
            byte[] signBytes = p.sign("My Test".getBytes(), buffer, null, "1111");

            Certificate cert = p.getCertificate(buffer, null, "1111");
            System.out.println(p.verify("My Test".getBytes(), signBytes, cert));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
