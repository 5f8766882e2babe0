/*
 * Concatenates PDF files with iText. Each source page is imported and drawn at the origin of a new
 * page of one output document, in source order. One overload takes two inputs and an output path;
 * the other takes a list whose last entry is the output path. Both report success as a boolean and
 * print exceptions instead of throwing them.
 */
package com.fenmevo.yxd.tools.createpdf;

import com.fenmevo.yxd.tools.FileUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF 工具类
 */

public class PDFUtil {

    /***
     * 合并PDF
     * @param filePath1
     * @param filePath2
     * @param savePath
     * @return
     */
    public static boolean mergePDF(String filePath1, String filePath2, String savePath) {

        boolean state = false;
        PdfReader reader1 = null;
        PdfReader reader2 = null;
        FileOutputStream fos = null;

        try {
            reader1 = new PdfReader(filePath1);
            reader2 = new PdfReader(filePath2);
            fos = new FileOutputStream(savePath);
            Document document = new Document();
            PdfWriter writer = PdfWriter.getInstance(document, fos);
            // 打开文档
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            int n1 = reader1.getNumberOfPages();
            int n2 = reader2.getNumberOfPages();
            List<PdfReader> readers = new ArrayList<>();
            readers.add(reader1);
            readers.add(reader2);
            // iText page numbers start at 1, so i is incremented before getImportedPage; a 3-page
            // source imports pages 1, 2 and 3. Each page is placed at (0, 0) on a page of the
            // document's default size and is not resized.
            for (PdfReader reader : readers) {
                for (int i = 0; i < reader.getNumberOfPages(); ) {
                    document.newPage();
                    i++;
                    PdfImportedPage page = writer.getImportedPage(reader, i);
                    cb.addTemplate(page, 0, 0);
                }
            }
            fos.flush();
            document.close();
            fos.close();

            // Reached only when every step above succeeded; the finally block closes both readers
            // either way.
            state = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader1 != null) {
                reader1.close();
            }
            if (reader2 != null) {
                reader2.close();
            }
            FileUtil.closeQuietly(fos);
        }

        return state;
    }


    /**
     * pdf文件合并
     * @param files 带着合并的文件以及合并后的输出路径，在合并前要确保待合并文件已经存在
     * @return 是否合并成功
     */
    public static boolean mergePDF(List<String> files) {

        List<PdfReader> readers = new ArrayList<PdfReader>();
        try {
            //读取待合并文件，最后一项为输出路径
            for (int i = 1; i < files.size(); i++) {
                readers.add(new PdfReader( files.get(i-1)));
            }
            //开始合并
            FileOutputStream fos = new FileOutputStream(files.get(files.size()-1));
            Document document = new Document();
            PdfWriter writer = PdfWriter.getInstance(document, fos);
            // 打开文档
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            for (PdfReader reader : readers) {
                for (int i = 0; i < reader.getNumberOfPages(); ) {
                    document.newPage();
                    i++;
                    PdfImportedPage page = writer.getImportedPage(reader, i);
                    cb.addTemplate(page, 0, 0);
                }
            }
            fos.flush();
            document.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Readers opened before a failure are closed here too.
            for (PdfReader reader : readers) {
                reader.close();
            }
        }
        return true;
    }

}
