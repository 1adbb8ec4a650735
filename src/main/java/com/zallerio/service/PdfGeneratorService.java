/*
 * Builds a payslip as an in-memory A4 PDF from an Employee and company details and returns the
 * finished bytes. generatePayslip lays out the page top to bottom: header band, employee details,
 * earnings and deductions side by side, net pay bar, signature and address footer. Each section
 * goes into one iText Document that writes to a byte buffer. The private helpers build the
 * repeated headings, tables and rows in a shared palette. Fonts are created once per call and
 * passed to the helpers. Logo and signature images come from the classpath and are skipped when
 * they cannot be read.
 */
package com.zallerio.service;

import com.ibm.icu.text.NumberFormat;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.IBlockElement;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.UnitValue;
import com.itextpdf.layout.properties.VerticalAlignment;
import com.zallerio.model.Employee;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

/**
 * Holds no per-call fields: the document, buffer and fonts are all local to generatePayslip, and
 * the only shared state is the constant colours below.
 */
@Service
public class PdfGeneratorService {

    /**
     * Palette used by every section, as RGB components in the 0–255 range; the few one-off tints
     * are built inline where they are used.
     */
    private static final DeviceRgb NAVY          = new DeviceRgb(0,  32,  96);
    private static final DeviceRgb BLUE_ACCENT   = new DeviceRgb(0, 102, 204);
    private static final DeviceRgb GRAY_HEADER   = new DeviceRgb(80,  80,  80);
    private static final DeviceRgb GRAY_BORDER   = new DeviceRgb(200, 200, 200);
    private static final DeviceRgb GRAY_BG       = new DeviceRgb(245, 245, 245);
    private static final DeviceRgb TOTAL_BG      = new DeviceRgb(235, 235, 235);
    private static final DeviceRgb TEXT_DARK      = new DeviceRgb(30,  30,  30);
    private static final DeviceRgb TEXT_MUTED     = new DeviceRgb(110, 110, 110);

    /**
     * Returns the complete PDF file as bytes. payMonth and payYear are joined with a space exactly
     * as given, so a null month shows as the text "null". IOException comes from font creation.
     */
    public byte[] generatePayslip(Employee emp,
            String companyName, String companyAddress,
            String companyEmail, String companyPhone, String companyWebsite,
            String payMonth, String payYear) throws IOException {

        // The buffer receives the PDF stream; it only holds a valid file after doc.close() below.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PdfDocument pdf = new PdfDocument(new PdfWriter(baos));
        Document doc = new Document(pdf, PageSize.A4);
        // Margins are in PDF points, in the order top, right, bottom, left.
        doc.setMargins(28, 32, 28, 32);

        // These names are PDF standard fonts, so no font files have to be found or embedded.
        PdfFont bold    = PdfFontFactory.createFont("Helvetica-Bold");
        PdfFont regular = PdfFontFactory.createFont("Helvetica");
        PdfFont italic  = PdfFontFactory.createFont("Helvetica-Oblique");

        // Used in the header, under the signature and atop the address block, so one fallback
        // covers all three places.
        String safeCompany = safe(companyName, "Company Name");
        String period      = payMonth + " " + payYear;

        // ══════════════════════════════════════════════════════════════════
        //  HEADER BAND  —  navy band, company name left + logo right, full width
        // ══════════════════════════════════════════════════════════════════
        Table header = fullWidthTable(new float[]{70, 30});
        header.setBackgroundColor(NAVY);

        Cell nameCell = new Cell()
                .setBorder(Border.NO_BORDER)
                .setPadding(14)
                .setVerticalAlignment(VerticalAlignment.MIDDLE);
        // The company name is upper-cased only here; the footer prints it in its original case.
        nameCell.add(new Paragraph(safeCompany.toUpperCase())
                .setFont(bold).setFontSize(15)
                .setFontColor(ColorConstants.WHITE)
                .setMarginBottom(4));
        nameCell.add(new Paragraph("SALARY SLIP — " + period.toUpperCase())
                .setFont(regular).setFontSize(9)
                .setFontColor(new DeviceRgb(180, 210, 240)));

        Cell logoCell = new Cell()
                .setBorder(Border.NO_BORDER)
                .setPadding(10)
                .setTextAlignment(TextAlignment.RIGHT)
                .setVerticalAlignment(VerticalAlignment.MIDDLE);
        // A missing or unreadable logo gives null, so the image is left out, but the empty cell is
        // still added to keep the header row at two columns.
        byte[] logoBytes = tryLoad("static/company-logo.jpeg");
        if (logoBytes != null)
            logoCell.add(new Image(ImageDataFactory.create(logoBytes))
                    .setMaxHeight(52).setMaxWidth(72)
                    .setHorizontalAlignment(HorizontalAlignment.RIGHT));

        // Both cells are required; with only one, the 70/30 row would be incomplete.
        header.addCell(nameCell).addCell(logoCell);
        doc.add(header);

        // ══════════════════════════════════════════════════════════════════
        //  EMPLOYEE DETAILS  —  two label/value pairs per row, full width
        // ══════════════════════════════════════════════════════════════════
        doc.add(sectionHeading("Employee Details", bold));

        // Each addInfoCell call fills two of the four columns, so every two calls make one table
        // row.
        Table info = fullWidthTable(new float[]{22, 28, 22, 28}); // label/value x2 columns
        info.setBorder(new SolidBorder(GRAY_BORDER, 0.5f));

        // Shading goes false, false, true, true because two calls share a row; this stripes
        // alternate rows, not alternate pairs.
        addInfoCell(info, "Name",         safe(emp.getName(), "-"),       bold, regular, false);
        addInfoCell(info, "Employee ID",  safe(emp.getEmpId(), "-"),      bold, regular, false);
        addInfoCell(info, "Designation",  safe(emp.getDesignation(), "-"),bold, regular, true);
        addInfoCell(info, "Project Name", safe(emp.getProjectName(), "-"),bold, regular, true);
        addInfoCell(info, "UAN No.",      safe(emp.getUanNumber(), "-"),  bold, regular, false);
        addInfoCell(info, "ESIC No.",     safe(emp.getEsicNumber(), "-"), bold, regular, false);
        addInfoCell(info, "Account No.",  safe(emp.getAccountNumber(), "-"),bold,regular,true);
        addInfoCell(info, "IFSC Code",    safe(emp.getIfscCode(), "-"),   bold, regular, true);
        // Working days is a number, so it needs no fallback; string concatenation turns it into
        // text such as "26 Days".
        addInfoCell(info, "Working Days", emp.getWorkingDays() + " Days",bold, regular, false);
        // Nine pairs fill 18 cells, which is 4 full rows plus 2 cells; this blank pair brings the
        // count to 20, so the fifth row is complete.
        addInfoCellEmpty(info, bold, regular, false);

        doc.add(info);
        // A single-space paragraph is used only as vertical spacing between sections.
        doc.add(new Paragraph(" ").setMarginTop(10));

        // ══════════════════════════════════════════════════════════════════
        //  EARNINGS + DEDUCTIONS  —  two-column layout, full width
        // ══════════════════════════════════════════════════════════════════
        Table twoCol = fullWidthTable(new float[]{50, 50});

        // Earnings cell
        Cell earnWrap = new Cell().setBorder(Border.NO_BORDER).setPaddingRight(6);
        earnWrap.add(sectionHeading("Earnings", bold));
        Table earn = amountTable();
        addColHeader(earn, "Particulars", "Amount (INR)", bold);
        // The post-increment tests the old value: the first row sees 0 and is shaded, the second
        // sees 1 and is not, so rows 1, 3 and 5 are shaded.
        int ei = 0;
        addAmtRow(earn, "Basic Salary",      fmt(emp.getBasicSalary()),      regular, bold, ei++ % 2 == 0);
        addAmtRow(earn, "HRA",               fmt(emp.getHra()),              regular, bold, ei++ % 2 == 0);
        addAmtRow(earn, "LTA",               fmt(emp.getLta()),              regular, bold, ei++ % 2 == 0);
        addAmtRow(earn, "Other Allowances",  fmt(emp.getOtherAllowances()),  regular, bold, ei++ % 2 == 0);
        addAmtRow(earn, "Bonus",             fmt(emp.getBonus()),            regular, bold, ei++ % 2 == 0);
        // The total comes from the Employee, not from adding the rows above, so the slip shows
        // whatever getTotalEarnings reports.
        addTotalRow(earn, "Total Earnings",  fmt(emp.getTotalEarnings()),    bold);
        earnWrap.add(earn);

        // Deductions cell
        Cell dedWrap = new Cell().setBorder(Border.NO_BORDER).setPaddingLeft(6);
        dedWrap.add(sectionHeading("Deductions", bold));
        Table ded = amountTable();
        addColHeader(ded, "Particulars", "Amount (INR)", bold);
        int di = 0;
        addAmtRow(ded, "Provident Fund",     fmt(emp.getProvidentFund()),    regular, bold, di++ % 2 == 0);
        addAmtRow(ded, "ESIC",               fmt(emp.getEsic()),             regular, bold, di++ % 2 == 0);
        addAmtRow(ded, "TDS",                fmt(emp.getTds()),              regular, bold, di++ % 2 == 0);
        addAmtRow(ded, "Professional Tax",   fmt(emp.getProfessionalTax()),  regular, bold, di++ % 2 == 0);
        addAmtRow(ded, "Salary Advance",     fmt(emp.getSalaryAdvance()),    regular, bold, di++ % 2 == 0);
        // Like earnings, this total is read from the Employee rather than summed here.
        addTotalRow(ded, "Total Deductions", fmt(emp.getTotalDeductions()),  bold);
        dedWrap.add(ded);

        // Each half holds its own heading and amount table, so the two sections sit side by side
        // and each keeps its own row count.
        twoCol.addCell(earnWrap).addCell(dedWrap);
        doc.add(twoCol);

        // ══════════════════════════════════════════════════════════════════
        //  NET PAYABLE  —  full-width blue bar
        // ══════════════════════════════════════════════════════════════════
        doc.add(new Paragraph(" ").setMarginTop(10));

        // The left cell stays empty on purpose; it pushes the net amount into the right 45 percent
        // of the bar.
        Table netBar = fullWidthTable(new float[]{55, 45});
        netBar.setBackgroundColor(BLUE_ACCENT);
        netBar.addCell(new Cell().setBorder(Border.NO_BORDER).setPadding(12));

        Cell netCell = new Cell().setBorder(Border.NO_BORDER).setPadding(12)
                .setTextAlignment(TextAlignment.RIGHT);
        netCell.add(new Paragraph("NET PAYABLE")
                .setFont(bold).setFontSize(9)
                .setFontColor(new DeviceRgb(200, 225, 255))
                .setMarginBottom(2));
        // fmt rounds to whole rupees, so the net figure carries no decimals.
        netCell.add(new Paragraph(fmt(emp.getNetPay()) + "  INR")
                .setFont(bold).setFontSize(16)
                .setFontColor(ColorConstants.WHITE));
        netBar.addCell(netCell);
        doc.add(netBar);

        // ══════════════════════════════════════════════════════════════════
        //  SIGNATURE + ADDRESS FOOTER  —  2-col full width
        // ══════════════════════════════════════════════════════════════════
        doc.add(new Paragraph(" ").setMarginTop(14));

        Table sigRow = fullWidthTable(new float[]{45, 55});

        // Left: signature + authorized signatory
        Cell sigCell = new Cell().setBorder(Border.NO_BORDER);
        // Same optional loading as the logo: without the image, only the caption and company name
        // appear.
        byte[] sigBytes = tryLoad("static/authorized-signature.png");
        if (sigBytes != null)
            sigCell.add(new Image(ImageDataFactory.create(sigBytes))
                    .setMaxHeight(55).setMaxWidth(72));
        sigCell.add(new Paragraph("(Authorized Signatory)")
                .setFont(italic).setFontSize(8).setFontColor(TEXT_MUTED));
        sigCell.add(new Paragraph(safeCompany)
                .setFont(bold).setFontSize(8).setFontColor(TEXT_DARK));

        // Right: company address block
        Cell addrCell = new Cell().setBorder(Border.NO_BORDER)
                .setTextAlignment(TextAlignment.RIGHT);
        addrCell.add(new Paragraph(safeCompany).setFont(bold).setFontSize(9).setFontColor(TEXT_DARK).setMarginBottom(3));
        // Each contact line appears only when its value is non-null and not whitespace; absent
        // lines are dropped instead of being printed empty.
        if (notBlank(companyAddress))
            addrCell.add(new Paragraph(companyAddress).setFont(regular).setFontSize(7.5f).setFontColor(TEXT_MUTED).setMarginBottom(1));
        if (notBlank(companyWebsite))
            addrCell.add(new Paragraph("Web: " + companyWebsite).setFont(regular).setFontSize(7.5f).setFontColor(TEXT_MUTED));
        if (notBlank(companyEmail))
            addrCell.add(new Paragraph("Email: " + companyEmail).setFont(regular).setFontSize(7.5f).setFontColor(TEXT_MUTED));
        if (notBlank(companyPhone))
            addrCell.add(new Paragraph("Phone: " + companyPhone).setFont(regular).setFontSize(7.5f).setFontColor(TEXT_MUTED));

        sigRow.addCell(sigCell).addCell(addrCell);
        doc.add(sigRow);

        doc.add(new Paragraph("This is a system-generated payslip.")
                .setFont(italic).setFontSize(7).setFontColor(TEXT_MUTED)
                .setTextAlignment(TextAlignment.CENTER)
                .setBorderTop(new SolidBorder(GRAY_BORDER, 0.5f))
                .setMarginTop(10).setPaddingTop(6));

        // Closing the document finishes and flushes the PDF into the buffer; reading the bytes
        // before this would give an incomplete file.
        doc.close();
        return baos.toByteArray();
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    /** Section heading — BOLD UPPERCASE + thin bottom rule */
    private Paragraph sectionHeading(String text, PdfFont bold) {
        // The text is upper-cased before styling, so callers can pass headings in any case.
        return new Paragraph(text.toUpperCase())
                .setFont(bold).setFontSize(8)
                .setFontColor(GRAY_HEADER)
                .setCharacterSpacing(0.8f)
                .setBorderBottom(new SolidBorder(GRAY_BORDER, 1f))
                .setMarginBottom(4)
                .setPaddingBottom(3);
    }

    /** Full-width percent-unit table */
    private Table fullWidthTable(float[] cols) {
        // The widths are relative proportions: {70, 30} gives 70 and 30 percent of the content
        // width between the margins.
        return new Table(UnitValue.createPercentArray(cols))
                .setWidth(UnitValue.createPercentValue(100));
    }

    /** Info label+value cell pair inside the employee table */
    private void addInfoCell(Table t, String label, String value,
                             PdfFont bold, PdfFont regular, boolean shaded) {
        // This is the same tint that addAmtRow builds, so shaded rows match across both tables.
        Color ROW_SHADED = new DeviceRgb(245, 247, 250);
        Color bg = shaded ? ROW_SHADED : ColorConstants.WHITE;
        t.addCell(new Cell().setBackgroundColor(bg).setBorder(Border.NO_BORDER)
                .setBorderBottom(new SolidBorder(GRAY_BORDER, 0.4f))
                .setBorderRight(new SolidBorder(GRAY_BORDER, 0.4f))
                .setPadding(6)
                .add(new Paragraph(label).setFont(bold).setFontSize(8.5f).setFontColor(TEXT_MUTED)));
        // Label and value cells get identical borders and shading, so each pair reads as one
        // striped unit.
        t.addCell(new Cell().setBackgroundColor(bg).setBorder(Border.NO_BORDER)
                .setBorderBottom(new SolidBorder(GRAY_BORDER, 0.4f))
                .setBorderRight(new SolidBorder(GRAY_BORDER, 0.4f))
                .setPadding(6)
                .add(new Paragraph(value).setFont(regular).setFontSize(8.5f).setFontColor(TEXT_DARK)));
    }

    /** Empty filler cell pair to complete a row */
    private void addInfoCellEmpty(Table t, PdfFont bold, PdfFont regular, boolean shaded) {
        // Empty strings still produce two bordered cells, so the filler keeps the grid lines and
        // the stripe colour of its row.
        addInfoCell(t, "", "", bold, regular, shaded);
    }

    /** 2-col table border shell for earnings/deductions */
    private Table amountTable() {
        // The 62/38 split leaves the wider column for labels; all three row helpers add exactly
        // two cells, so rows always stay aligned.
        return new Table(UnitValue.createPercentArray(new float[]{62, 38}))
                .setWidth(UnitValue.createPercentValue(100))
                .setBorder(new SolidBorder(GRAY_BORDER, 0.5f));
    }

    /**
     * Adds the two column headings as the first row; it must be called before any addAmtRow so the
     * headings sit at the top.
     */
    private void addColHeader(Table t, String col1, String col2, PdfFont bold) {
        // The heavier 0.8 bottom border marks the heading off from the 0.3 rules between data
        // rows.
        t.addCell(new Cell().setBackgroundColor(GRAY_BG)
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(new SolidBorder(GRAY_BORDER, 0.8f))
                .setPadding(6)
                .add(new Paragraph(col1).setFont(bold).setFontSize(8.5f).setFontColor(GRAY_HEADER)));
        t.addCell(new Cell().setBackgroundColor(GRAY_BG)
                .setBorder(Border.NO_BORDER)
                .setBorderBottom(new SolidBorder(GRAY_BORDER, 0.8f))
                .setPadding(6)
                .setTextAlignment(TextAlignment.RIGHT)
                .add(new Paragraph(col2).setFont(bold).setFontSize(8.5f).setFontColor(GRAY_HEADER)));
    }

    /**
     * Takes regular before bold, the reverse of addInfoCell: labels use the regular font and
     * amounts the bold one.
     */
    private void addAmtRow(Table t, String label, String amount,
                           PdfFont regular, PdfFont bold, boolean shaded) {
        Color ROW_SHADED = new DeviceRgb(245, 247, 250);
        Color bg = shaded ? ROW_SHADED : ColorConstants.WHITE;
        t.addCell(new Cell().setBackgroundColor(bg).setBorder(Border.NO_BORDER)
                .setBorderBottom(new SolidBorder(GRAY_BORDER, 0.3f)).setPadding(5)
                .add(new Paragraph(label).setFont(regular).setFontSize(9).setFontColor(TEXT_DARK)));
        // Amounts are right-aligned so their digits line up under the right-aligned "Amount (INR)"
        // heading.
        t.addCell(new Cell().setBackgroundColor(bg).setBorder(Border.NO_BORDER)
                .setBorderBottom(new SolidBorder(GRAY_BORDER, 0.3f)).setPadding(5)
                .setTextAlignment(TextAlignment.RIGHT)
                .add(new Paragraph(amount).setFont(bold).setFontSize(9).setFontColor(TEXT_DARK)));
    }

    /**
     * Uses a top border rather than a bottom one, which sets the total apart from the last data
     * row above it.
     */
    private void addTotalRow(Table t, String label, String amount, PdfFont bold) {
        t.addCell(new Cell().setBackgroundColor(TOTAL_BG).setBorder(Border.NO_BORDER)
                .setBorderTop(new SolidBorder(GRAY_BORDER, 0.8f)).setPadding(6)
                .add(new Paragraph(label).setFont(bold).setFontSize(9).setFontColor(TEXT_DARK)));
        t.addCell(new Cell().setBackgroundColor(TOTAL_BG).setBorder(Border.NO_BORDER)
                .setBorderTop(new SolidBorder(GRAY_BORDER, 0.8f)).setPadding(6)
                .setTextAlignment(TextAlignment.RIGHT)
                .add(new Paragraph(amount).setFont(bold).setFontSize(9).setFontColor(TEXT_DARK)));
    }

    /**
     * Rounds to the nearest whole number before formatting: 1234567.6 becomes 1234568, and
     * Indian-locale grouping prints it as 12,34,568. Math.round rounds halves upward, so 2.5 gives
     * 3 and −2.5 gives −2.
     */
    private String fmt(double v) {
        return NumberFormat.getNumberInstance(new Locale("en", "IN")).format(Math.round(v));
    }

    /**
     * A whitespace-only string counts as blank, the same test that safe uses.
     */
    private boolean notBlank(String s) { return s != null && !s.isBlank(); }
    /**
     * Null, empty or whitespace-only input gives the fallback; any other input is returned
     * unchanged, including its surrounding spaces.
     */
    private String safe(String s, String fallback) { return (s != null && !s.isBlank()) ? s : fallback; }

    /**
     * Any failure, including a missing resource, gives null rather than an exception, so callers
     * must check for null and leave the image out.
     */
    private byte[] tryLoad(String path) {
        try (InputStream in = new ClassPathResource(path).getInputStream()) {
            return in.readAllBytes();
        } catch (Exception e) { return null; }
    }
}
