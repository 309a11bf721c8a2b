package de.galveno.egmmobil.server;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Replacement server (stub): the contact list of the spectator registration as a PDF of A4 pages,
 * written line by line with PDFBox (Helvetica, WinAnsi text; a character it lacks prints as '?').
 */
final class ContactListPdf {

    private static final float MARGIN = 50;
    /** The standard fonts are not embedded, so one instance serves every document. */
    private static final PDFont REGULAR = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private static final PDFont BOLD = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);

    private final PDDocument document = new PDDocument();
    private PDPageContentStream page;
    private float y;

    ContactListPdf(String title) {
        document.getDocumentInformation().setTitle(title);
    }

    void heading(String text) {
        line(BOLD, 16, text);
    }

    void section(String title, String subtitle) {
        y -= 10;
        line(BOLD, 12, title);
        line(REGULAR, 10, subtitle);
    }

    void bold(String text) {
        line(BOLD, 10, text);
    }

    void text(String text) {
        line(REGULAR, 10, text);
    }

    private void line(PDFont font, float size, String text) {
        try {
            if (page == null || y < MARGIN + size) {
                if (page != null) {
                    page.close();
                }
                PDPage next = new PDPage(PDRectangle.A4);
                document.addPage(next);
                page = new PDPageContentStream(document, next);
                y = PDRectangle.A4.getHeight() - MARGIN;
            }
            String printable = printable(font, text);
            String fitting = fit(font, size, printable);
            y -= size;
            page.beginText();
            page.setFont(font, size);
            page.newLineAtOffset(MARGIN, y);
            page.showText(fitting);
            page.endText();
            y -= size * 0.4f;
            if (!fitting.isEmpty() && fitting.length() < printable.length()) {
                line(font, size, printable.substring(fitting.length()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The start of the text that fits the page width; the rest goes on the next line. */
    private static String fit(PDFont font, float size, String text) throws IOException {
        float width = PDRectangle.A4.getWidth() - 2 * MARGIN;
        while (!text.isEmpty() && font.getStringWidth(text) / 1000 * size > width) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    private static String printable(PDFont font, String text) {
        StringBuilder result = new StringBuilder();
        text.codePoints().forEach(cp -> {
            String ch = new String(Character.toChars(cp));
            try {
                font.encode(ch);
                result.append(ch);
            } catch (IOException | IllegalArgumentException e) {
                result.append('?');
            }
        });
        return result.toString();
    }

    byte[] finish() throws IOException {
        if (page == null) {
            text("");
        }
        page.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        document.close();
        return out.toByteArray();
    }
}
