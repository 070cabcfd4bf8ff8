/*
 * Collects the evidence of one test run and writes it as a PDF under evidences. init comes first:
 * it reads the test method and class from the call stack and records the start date and clock.
 * save then lays out a summary table, a pass or fail banner, the last screenshot and the log
 * lines, in that order. logFail adds a log line and also stores the message, and a stored message
 * turns the banner to failed. Screenshots pile up in memory, but only the last one is printed.
 */
package org.lorririx.wrapper;

import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.Style;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.properties.AreaBreakType;
import com.itextpdf.layout.properties.TextAlignment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Report {

    /**
     * Every line given to log or logFail, with its [INFO] or [ERRO] prefix, in call order.
     */
    private final List<String> logs;
    /**
     * Null means passed; the latest logFail message wins and is printed under the failed banner.
     */
    private String failMessage;
    private String startDate;
    /**
     * Monotonic start taken from nanoTime and used only for the duration; startDate is only for
     * display.
     */
    private long startTime;

    private String testName;
    private String testType;
    private String projectName;

    private final ArrayList<byte[]> screenshots;


    public Report() {
        this.logs = new ArrayList<String>();
        this.screenshots = new ArrayList<byte[]>();
    }

    public void init() {
        setTest();
        setTestType();
        setTestProject();
        setStartDate();
        setStartTime();
    }

    // Frame 5 is the test method: getStackTrace, setX, Report.init, Actions.setup, Actions.init, test
    public void setTest() {
        // These setters count frames from init's call chain, so a call from anywhere else reads
        // the wrong frame.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // e.g. login_with_valid_user becomes login-with-valid-user, which also names the PDF file.
        this.testName = stackTrace[5].getMethodName().replace("_", "-");
    }

    public void setTestType() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Takes the second segment of the caller's class name and drops "Tests", e.g.
        // partner.smokeTests.LoginTest gives smoke, then Smoke, then Exploratório; an unmapped
        // segment such as ui passes through as Ui.
        String type = stackTrace[5].getClassName().split("\\.")[1].replace("Tests", "");
        type = type.substring(0, 1).toUpperCase() + type.substring(1);
        switch (type) {
            case "Regression" -> this.testType = "Regressivo";
            case "Smoke" -> this.testType = "Exploratório";
            default -> this.testType = type;
        }
    }

    public void setTestProject() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The first package segment is the project: partner.smokeTests.LoginTest yields partner,
        // then Partner, then Parceria.
        String project = stackTrace[5].getClassName().split("\\.")[0];
        project = project.substring(0, 1).toUpperCase() + project.substring(1);
        switch (project) {
            case "Integration" -> this.projectName = "Integração";
            case "Partner" -> this.projectName = "Parceria";
            case "Recommendation" -> this.projectName = "Recomendação";
            default -> this.projectName = project;
        }
    }

    public void setStartDate() {
        // Day first and a 24-hour clock, with a literal às between the date and the time.
        this.startDate = new SimpleDateFormat("dd/MM/yyyy 'às' HH:mm:ss").format(new Date());
    }

    public void setStartTime() {
        this.startTime = System.nanoTime();
    }

    public void saveScreenshot(byte[] image) {
        this.screenshots.add(image);
    }

    public void log(String message) {
        String log = "[INFO] " + message;
        System.out.println(log);
        logs.add(log);
    }

    public void logFail(String message) {
        String log = "[ERRO] " + message;
        System.out.println(log);
        logs.add(log);
        failMessage = message;
    }


    /**
     * Hard-wraps by inserting a newline every size characters, with no regard for word boundaries;
     * text that already has a newline is returned unchanged. With size 95 and a 200-character
     * line, result is 2, giving characters 0-94, a newline, 95-189, a newline, then the last 10. A
     * line of exactly 190 characters ends in a newline followed by an empty tail.
     */
    private String formatParagraph(String paragraph, int size) {
        if (paragraph.contains("\n")) return paragraph;
        int result = paragraph.length() / size;
        StringBuilder stepBuilder = new StringBuilder();
        for (int i = 0; i < result; i++) {
            String sub = paragraph.substring(i * size, (i + 1) * size);
            stepBuilder.append(sub).append("\n");
        }
        return stepBuilder + paragraph.substring(result * size);
    }

    /**
     * Builds a Portuguese duration from whole seconds: 125 s gives "2 minutos e 5 segundos", 60 s
     * gives "1 minuto" with no seconds part, and 1 s gives "1 segundo".
     */
    private String getTimeDuration() {
        int duration = (int) TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - startTime);
        int minutes = duration / 60;
        int seconds = duration % 60;

        String durationTime = "";
        if (minutes == 1) {
            durationTime = minutes + " minuto";
        } else if (minutes > 1) {
            durationTime = minutes + " minutos";
        }
        if (seconds == 1) {
            if (minutes == 0) durationTime = seconds + " segundo";
            else durationTime += " e " + seconds + " segundo";
        } else if (seconds > 1) {
            if (minutes == 0) durationTime = seconds + " segundos";
            else durationTime += " e " + seconds + " segundos";
        }
        // Below one second both parts are zero and the text is still empty, so the clock is read
        // again and the result is in milliseconds, e.g. "420 milisegundos".
        if (duration < 1) {
            int miliseconds = (int) TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
            durationTime = miliseconds + " milisegundos";
        }
        return durationTime;
    }

    /**
     * Needs init first, because createDocument throws while testName is null. Everything goes into
     * one document, and closing it at the end writes the file.
     */
    public void save() {
        Document doc = createDocument();

        Table stepsTable = new Table(1).useAllAvailableWidth();
        Table resultTable = new Table(1).useAllAvailableWidth();
        Table summaryTable = new Table(2).useAllAvailableWidth();

        Style title = new Style().setBackgroundColor(ColorConstants.LIGHT_GRAY).setTextAlignment(TextAlignment.CENTER);
        Style log = new Style().setTextAlignment(TextAlignment.LEFT).setFontSize(9).setBorderTop(Border.NO_BORDER);
        Style logBottom = new Style().setTextAlignment(TextAlignment.LEFT).setFontSize(9).setBorderBottom(Border.NO_BORDER).setBorderTop(Border.NO_BORDER);
        Style passed = new Style().setBackgroundColor(ColorConstants.GREEN).setTextAlignment(TextAlignment.CENTER);
        Style failed = new Style().setBackgroundColor(ColorConstants.RED).setTextAlignment(TextAlignment.CENTER);
        Style center = new Style().setTextAlignment(TextAlignment.CENTER);

        Style summaryTitle = new Style().setMaxWidth(60).setBackgroundColor(ColorConstants.LIGHT_GRAY).setTextAlignment(TextAlignment.LEFT);
        Style summaryValue = new Style().setTextAlignment(TextAlignment.LEFT);

        Paragraph passedTitle = new Paragraph("Passou");
        Paragraph failedTitle = new Paragraph("Falhou");
        Paragraph stepsTitle = new Paragraph("Log");
        Paragraph lastScreenshotTitle = new Paragraph("Última imagem capturada");
        Paragraph space = new Paragraph(" ");

        Paragraph projectTitle = new Paragraph("Projeto");
        Paragraph testTitle = new Paragraph("Caso de teste");
        Paragraph classTitle = new Paragraph("Grupo");
        Paragraph executionDateTitle = new Paragraph("Data de execução");
        Paragraph runtimeTitle = new Paragraph("Duração");

        Paragraph projectValue = new Paragraph(projectName);
        Paragraph testValue = new Paragraph(testName);
        Paragraph classValue = new Paragraph(testType);
        Paragraph executionDateValue = new Paragraph(startDate);
        Paragraph runtimeValue = new Paragraph(getTimeDuration());

        summaryTable.addCell(new Cell().add(testTitle).addStyle(summaryTitle));
        summaryTable.addCell(new Cell().add(testValue).addStyle(summaryValue));
        summaryTable.addCell(new Cell().add(classTitle).addStyle(summaryTitle));
        summaryTable.addCell(new Cell().add(classValue).addStyle(summaryValue));
        summaryTable.addCell(new Cell().add(projectTitle).addStyle(summaryTitle));
        summaryTable.addCell(new Cell().add(projectValue).addStyle(summaryValue));
        summaryTable.addCell(new Cell().add(executionDateTitle).addStyle(summaryTitle));
        summaryTable.addCell(new Cell().add(executionDateValue).addStyle(summaryValue));
        summaryTable.addCell(new Cell().add(runtimeTitle).addStyle(summaryTitle));
        summaryTable.addCell(new Cell().add(runtimeValue).addStyle(summaryValue));

        doc.add(summaryTable);
        doc.add(space);

        if (failMessage == null) {
            resultTable.addHeaderCell(new Cell().add(passedTitle).addStyle(passed));
        } else {
            resultTable.addHeaderCell(new Cell().add(failedTitle).addStyle(failed));
            // The failure text wraps at 86 characters; the log cells below wrap at 95.
            resultTable.addCell(new Cell().add(new Paragraph(formatParagraph(failMessage, 86)).addStyle(center)));
        }
        doc.add(resultTable);
        doc.add(space);

        if (!screenshots.isEmpty()) {
            // Only the last capture is embedded; setAutoScale fits it into the cell, and the page
            // break after it starts the log on a new page.
            Image image = new Image(ImageDataFactory.create(screenshots.getLast()));
            Table lastScreenshotTable = new Table(1).useAllAvailableWidth();
            lastScreenshotTable.addHeaderCell(new Cell().add(lastScreenshotTitle).addStyle(title));
            lastScreenshotTable.addCell(new Cell().add(image.setAutoScale(true)));
            doc.add(lastScreenshotTable);
            doc.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
        }

        if (!logs.isEmpty()) {
            stepsTable.addHeaderCell(new Cell().add(stepsTitle).addStyle(title));
            // The last row uses the log style, which clears only the top border; earlier rows
            // clear both, so the column reads as one box closed at the bottom.
            for (int i = 0; i <= logs.size() - 1; i++) {
                if (i == logs.size() - 1) stepsTable.addCell(new Cell().add(new Paragraph(formatParagraph(logs.get(i), 95))).addStyle(log));
                else stepsTable.addCell(new Cell().add(new Paragraph(formatParagraph(logs.get(i), 95))).addStyle(logBottom));
            }
            doc.add(stepsTable);
            doc.add(space);
        }

        doc.close();
    }

    private Document createDocument() {
        if (this.testName == null) throw new RuntimeException("Please initialize the report using \"actions.init()\"");
        try {
            // mkdir creates only the single evidences directory, which is enough because the PDF
            // sits directly inside it.
            new File("evidences").mkdir();
            String path = "./evidences/" + this.testName + ".pdf";
            PdfWriter writer = new PdfWriter(path);
            PdfDocument pdf = new PdfDocument(writer);
            return new Document(pdf);
        } catch (Exception e) {
            throw new RuntimeException("Unable to create the pdf report file!");
        }
    }

}
