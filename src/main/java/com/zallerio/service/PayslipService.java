/*
 * Builds payslip PDFs either one at a time from a request, or many at once packed into a ZIP
 * written to a caller-supplied stream. Records come from ExcelParserService, which also supplies
 * the totals arithmetic, and PdfGeneratorService renders each PDF. One bulk path takes a list of
 * per-employee requests and copies the shared company and pay-period fields into each of them. The
 * other parses an uploaded sheet and feeds its records straight to the generator. In both paths
 * each ZIP entry is named from the sanitized employee id and name plus the pay month and year.
 */
package com.zallerio.service;

import com.zallerio.dto.BulkPayslipRequest;
import com.zallerio.dto.PayslipRequest;
import com.zallerio.model.Employee;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@Slf4j
@RequiredArgsConstructor
public class PayslipService {

    private final ExcelParserService excelParser;
    private final PdfGeneratorService pdfGenerator;

    public List<Employee> parseExcel(MultipartFile file) throws IOException {
        log.info("Parsing Excel: {}", file.getOriginalFilename());
        List<Employee> employees = excelParser.parse(file);
        log.info("Parsed {} employee records", employees.size());
        return employees;
    }

    /**
     * Totals are derived here from the mapped component amounts, since mapToEmployee copies none.
     */
    public byte[] generateSingle(PayslipRequest req) throws IOException {
        Employee emp = mapToEmployee(req);
        emp = excelParser.calculateTotals(emp);
        return pdfGenerator.generatePayslip(
                emp,
                req.getCompanyName(), req.getCompanyAddress(),
                req.getCompanyEmail(), req.getCompanyPhone(), req.getCompanyWebsite(),
                req.getPayMonth(), req.getPayYear());
    }

    /** Streams the payslips of all requested employees as a ZIP to the given OutputStream */
    public void streamBulkZip(BulkPayslipRequest req, OutputStream out) throws IOException {
        List<PayslipRequest> employees = req.getEmployees();
        log.info("Streaming bulk ZIP for {} employees", employees.size());

        // Closing the ZipOutputStream writes the archive directory and also closes out, so the
        // caller must not write to out afterwards.
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            zos.setLevel(Deflater.BEST_SPEED); // fast compression, minimal CPU

            // The shared company and period values overwrite fields on each item, so the caller's
            // request objects are changed by this call.
            for (PayslipRequest empReq : employees) {
                empReq.setCompanyName(req.getCompanyName());
                empReq.setCompanyAddress(req.getCompanyAddress());
                empReq.setCompanyEmail(req.getCompanyEmail());
                empReq.setCompanyPhone(req.getCompanyPhone());
                empReq.setCompanyWebsite(req.getCompanyWebsite());
                empReq.setPayMonth(req.getPayMonth());
                empReq.setPayYear(req.getPayYear());

                byte[] pdf = generateSingle(empReq);
                // Month and year are inserted unsanitized; id "E/01" with name "A. Kumar" gives
                // the prefix "E_01_A__Kumar".
                String fileName = sanitize(empReq.getEmpId(), empReq.getName())
                        + "_Payslip_" + req.getPayMonth() + "_" + req.getPayYear() + ".pdf";

                // Two employees with the same sanitized id, name and period produce the same entry
                // name, and ZipOutputStream rejects a duplicate entry with a ZipException.
                zos.putNextEntry(new ZipEntry(fileName));
                zos.write(pdf);
                zos.closeEntry();
            }
        }
    }

    /**
     * Parses the Excel file, generates the PDFs and streams them as a ZIP in a single pass.
     */
    public void parseAndStreamZip(MultipartFile file,
            String companyName, String companyAddress, String companyEmail,
            String companyPhone, String companyWebsite,
            String payMonth, String payYear,
            OutputStream out) throws IOException {

        // The whole sheet is parsed before the ZIP is opened, so a parse failure throws before
        // anything reaches out; parse has already filled in the totals.
        List<Employee> employees = excelParser.parse(file);

        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            zos.setLevel(Deflater.BEST_SPEED);

            for (Employee emp : employees) {
                byte[] pdf = pdfGenerator.generatePayslip(
                        emp, companyName, companyAddress, companyEmail,
                        companyPhone, companyWebsite, payMonth, payYear);

                String fileName = sanitize(emp.getEmpId(), emp.getName())
                        + "_Payslip_" + payMonth + "_" + payYear + ".pdf";

                zos.putNextEntry(new ZipEntry(fileName));
                zos.write(pdf);
                zos.closeEntry();
            }
        }
    }

    private Employee mapToEmployee(PayslipRequest r) {
        return Employee.builder()
                .empId(r.getEmpId()).name(r.getName()).designation(r.getDesignation())
                .projectName(r.getProjectName()).esicNumber(r.getEsicNumber())
                .uanNumber(r.getUanNumber()).accountNumber(r.getAccountNumber()).ifscCode(r.getIfscCode())
                .basicSalary(r.getBasicSalary()).hra(r.getHra()).lta(r.getLta())
                .otherAllowances(r.getOtherAllowances()).bonus(r.getBonus())
                .providentFund(r.getProvidentFund()).esic(r.getEsic())
                .tds(r.getTds()).professionalTax(r.getProfessionalTax())
                .salaryAdvance(r.getSalaryAdvance()).workingDays(r.getWorkingDays())
                .build();
    }

    /**
     * Every character outside ASCII letters, digits, underscore and hyphen becomes "_"; a blank
     * name becomes "Employee" and a blank id is dropped, so (null, "Ravi") gives "Ravi" and ("E
     * 7", "") gives "E_7_Employee".
     */
    String sanitize(String empId, String name) {
        String safeName = (name != null && !name.isBlank())
                ? name.trim().replaceAll("[^a-zA-Z0-9_\\-]", "_")
                : "Employee";
        String safeId = (empId != null && !empId.isBlank())
                ? empId.trim().replaceAll("[^a-zA-Z0-9_\\-]", "_")
                : "";
        return safeId.isEmpty() ? safeName : safeId + "_" + safeName;
    }

    private String sanitize(String name) {
        if (name == null || name.isBlank()) return "Employee";
        return name.trim().replaceAll("[^a-zA-Z0-9_\\-]", "_");
    }
}
