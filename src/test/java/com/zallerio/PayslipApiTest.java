package com.zallerio;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.mail.host=127.0.0.1", "spring.mail.port=3025"})
@AutoConfigureMockMvc
class PayslipApiTest {

    // ServerSetupTest.SMTP listens on port 3025, the port given to spring.mail.port above, so the
    // application's mail reaches this server.
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    static final String[] HEADER = {"Emp ID", "Name", "ESIC No.", "Email", "Basic Salary", "HRA",
            "PF", "ESIC", "TDS", "Working Days"};

    @Autowired MockMvc mvc;
    @Autowired TestRestTemplate rest;

    /** Three employees, with a duplicate row, a repeated header row and a blank row among them. */
    static byte[] workbook() throws Exception {
        // Row 1 has a basic salary with a fraction, and row 2 has a blank e-mail and a TDS written
        // as the text "Rs. 2,500", which the parse test expects read as 2500. The repeated header,
        // the empty row and the second E001 row of ones are expected to be dropped, leaving E001,
        // E002 and E003 in sheet order.
        Object[][] rows = {
                HEADER,
                {"E001", "Asha Rao", "ESI-1", "asha@example.com", 1234567.5, 40000, 6000, 750, 12000, 22},
                {"E002", "Ravi Kumar", "ESI-2", "", 30000, 12000, 3600, 525, "Rs. 2,500", 21},
                {"Emp ID", "Name"},
                {},
                {"E001", "Asha Rao", "ESI-1", "asha@example.com", 1, 1, 1, 1, 1, 1},
                {"E003", "Meena Iyer", "ESI-3", "meena@example.com", 80000, 32000, 9600, 0, 8000, 20}};
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            var sheet = wb.createSheet();
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i);
                for (int j = 0; j < rows[i].length; j++) {
                    // Strings become text cells and anything else a numeric cell through
                    // Number.doubleValue; the empty row array creates a row with no cells.
                    if (rows[i][j] instanceof String s) row.createCell(j).setCellValue(s);
                    else row.createCell(j).setCellValue(((Number) rows[i][j]).doubleValue());
                }
            }
            wb.write(out);
            return out.toByteArray();
        }
    }

    // Names come back in the order the ZIP stores them, which the containsExactly checks rely on.
    static List<String> zipEntries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        return names;
    }

    // JSON members without braces, spliced into request bodies; payMonth March and payYear 2026
    // give the _March_2026 suffix expected in file names.
    static final String COMPANY = "\"companyName\":\"Zallerio Tech\",\"companyAddress\":\"12 MG Road\","
            + "\"companyEmail\":\"hr@zallerio.example\",\"companyPhone\":\"123\",\"payMonth\":\"March\",\"payYear\":\"2026\"";

    @Test
    void parseReturnsEachEmployeeOnceWithEsicColumnsAndTotals() throws Exception {
        // Worked totals for E001: earnings 1234567.5 + 40000 = 1274567.5, deductions 6000 + 750 +
        // 12000 = 18750, net 1274567.5 − 18750 = 1255817.5. For E002, deductions are 3600 + 525 +
        // 2500 = 6625.
        mvc.perform(multipart("/api/payslip/parse").file(new MockMultipartFile("file", workbook())))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.length()").value(3))
                .andExpect(jsonPath("$[*].empId").value(org.hamcrest.Matchers.contains("E001", "E002", "E003")))
                .andExpect(jsonPath("$[0].totalEarnings").value(1274567.5))
                .andExpect(jsonPath("$[0].totalDeductions").value(18750.0))
                .andExpect(jsonPath("$[0].netPay").value(1255817.5))
                .andExpect(jsonPath("$[0].workingDays").value(22))
                .andExpect(jsonPath("$[1].esicNumber").value("ESI-2"))
                .andExpect(jsonPath("$[1].esic").value(525.0))
                .andExpect(jsonPath("$[1].tds").value(2500.0))
                .andExpect(jsonPath("$[1].totalDeductions").value(6625.0));
    }

    @Test
    void generateReturnsPayslipPdfWithIndianGrouping() throws Exception {
        // Basic 1234567 in Indian grouping is 12,34,567; adding HRA 40000 gives earnings
        // 12,74,567, and subtracting PF 6000 gives net 12,68,567. The company name is expected in
        // upper case.
        byte[] pdf = mvc.perform(post("/api/payslip/generate").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"empId\":\"E001\",\"name\":\"Asha Rao\",\"designation\":\"Engineer\","
                                + "\"basicSalary\":1234567,\"hra\":40000,\"providentFund\":6000," + COMPANY + "}"))
                .andExpect(status().isOk())
                .andExpect(header().string("Content-Disposition", "attachment; filename=\"E001_Asha_Rao_Payslip.pdf\""))
                .andReturn().getResponse().getContentAsByteArray();

        String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
        assertThat(text).contains("ZALLERIO TECH", "Asha Rao", "Engineer", "12,34,567", "12,74,567", "12,68,567");
    }

    @Test
    void generateBulkZipsOnePdfPerEmployee() throws Exception {
        // Employees carry only an ID and a name; one entry per employee is expected, in request
        // order, with the pay period added to the name.
        byte[] zip = mvc.perform(post("/api/payslip/generate-bulk").contentType(MediaType.APPLICATION_JSON)
                        .content("{" + COMPANY + ",\"employees\":[{\"empId\":\"E1\",\"name\":\"Asha Rao\"},"
                                + "{\"empId\":\"E2\",\"name\":\"Ravi Kumar\"}]}"))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsByteArray();

        assertThat(zipEntries(zip)).containsExactly(
                "E1_Asha_Rao_Payslip_March_2026.pdf", "E2_Ravi_Kumar_Payslip_March_2026.pdf");
    }

    @Test
    void generateBulkExcelZipsOnePdfPerParsedEmployee() throws Exception {
        // Company fields travel as form parameters here, and only the three distinct parsed
        // employees are expected to yield PDFs.
        byte[] zip = mvc.perform(multipart("/api/payslip/generate-bulk-excel")
                        .file(new MockMultipartFile("file", workbook()))
                        .param("companyName", "Zallerio Tech").param("companyAddress", "12 MG Road")
                        .param("companyEmail", "hr@zallerio.example").param("companyPhone", "123")
                        .param("payMonth", "March").param("payYear", "2026"))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsByteArray();

        assertThat(zipEntries(zip)).containsExactly("E001_Asha_Rao_Payslip_March_2026.pdf",
                "E002_Ravi_Kumar_Payslip_March_2026.pdf", "E003_Meena_Iyer_Payslip_March_2026.pdf");
    }

    @Test
    void sendEmailsMailsEachEmployeeWithAnAddressAndStreamsProgress() throws Exception {
        // Ravi Kumar's blank address is skipped, giving sent 2 and skipped 1; the done check
        // matches the SSE wire format, with the event line followed by the data line.
        String events = sendEmails(null);
        assertThat(events).contains("data:index:0,name:Asha Rao,status:sent",
                "data:index:1,name:Ravi Kumar,status:skipped",
                "data:index:2,name:Meena Iyer,status:sent",
                "event:done\ndata:sent:2,skipped:1,failed:0");

        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertThat(messages).extracting(m -> m.getAllRecipients()[0].toString())
                .containsExactlyInAnyOrder("asha@example.com", "meena@example.com");
        for (MimeMessage m : messages) {
            // Part 0 is the text body and part 1 the PDF, because the message was built multipart.
            var attachment = ((MimeMultipart) m.getContent()).getBodyPart(1);
            assertThat(attachment.getContentType()).startsWith("application/pdf");
            assertThat(attachment.getFileName()).endsWith("_Payslip_March_2026.pdf");
        }

        // reset clears received mail so the resumed run is counted alone; startIndex 2 leaves only
        // Meena Iyer.
        greenMail.reset();
        assertThat(sendEmails("2")).contains("event:done\ndata:sent:1,skipped:0,failed:0");
        assertThat(greenMail.getReceivedMessages()).extracting(m -> m.getAllRecipients()[0].toString())
                .containsExactly("meena@example.com");
    }

    String sendEmails(String startIndex) throws Exception {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // Overriding getFilename makes Spring's form writer send this part as a file upload, since
        // a plain ByteArrayResource has no file name.
        form.add("file", new ByteArrayResource(workbook()) {
            @Override public String getFilename() { return "employees.xlsx"; }
        });
        form.add("companyName", "Zallerio Tech");
        form.add("companyAddress", "12 MG Road");
        form.add("companyEmail", "hr@zallerio.example");
        form.add("companyPhone", "123");
        form.add("payMonth", "March");
        form.add("payYear", "2026");
        if (startIndex != null) form.add("startIndex", startIndex);
        // The whole event stream comes back as one String once the server ends the response.
        return rest.postForObject("/api/payslip/send-emails", form, String.class);
    }
}
