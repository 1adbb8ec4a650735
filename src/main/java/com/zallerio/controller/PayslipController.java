/*
 * Exposes the payslip HTTP endpoints and hands the real work to PayslipService and EmailService.
 * These endpoints parse an uploaded spreadsheet into employees, render one payslip as a PDF
 * download, stream a ZIP of payslips built from either a spreadsheet or a JSON body, and send
 * payslip emails with progress pushed as server-sent events. The ZIP endpoints set their headers
 * first and then stream straight into the response, so an error can change the status only before
 * the first byte goes out. The email endpoint parses the sheet on the request thread and converts
 * the employees into a BulkEmailRequest. It then runs the sending on a background pool and returns
 * the emitter at once.
 */
package com.zallerio.controller;

import com.zallerio.dto.BulkEmailRequest;
import com.zallerio.dto.BulkPayslipRequest;
import com.zallerio.dto.PayslipRequest;
import com.zallerio.model.Employee;
import com.zallerio.service.EmailService;
import com.zallerio.service.PayslipService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RestController
@RequestMapping("/api/payslip")
@RequiredArgsConstructor
@Slf4j
public class PayslipController {

    private final PayslipService payslipService;
    private final EmailService   emailService;

    // Runs email jobs in the background so the SSE response can be returned immediately.
    private final ExecutorService emailExecutor = Executors.newCachedThreadPool();

    // ── 1. Parse Excel ────────────────────────────────────────────────────────

    @PostMapping(value = "/parse", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<List<Employee>> parseExcel(
            @RequestParam("file") MultipartFile file) {
        // Only an IOException from reading the upload maps to a 400, which has an empty body; on
        // success the parsed employees are returned as JSON.
        try {
            return ResponseEntity.ok(payslipService.parseExcel(file));
        } catch (IOException e) {
            log.error("Excel parse error", e);
            return ResponseEntity.badRequest().build();
        }
    }

    // ── 2. Single payslip preview ─────────────────────────────────────────────

    @PostMapping("/generate")
    public ResponseEntity<byte[]> generateSingle(@RequestBody PayslipRequest request) {
        // Any IOException while rendering becomes a 500 with no body; the download filename is
        // built only after the PDF bytes exist.
        try {
            byte[] pdf     = payslipService.generateSingle(request);
            // Both parts are cut down to letters, digits, underscore and hyphen, so an id E01 with
            // name Jane Doe gives E01_Jane_Doe_Payslip.pdf; a null or blank part becomes Employee.
            String safeId   = sanitize(request.getEmpId());
            String safeName = sanitize(request.getName());
            String prefix   = safeId.isEmpty() ? safeName : safeId + "_" + safeName;
            String filename = prefix + "_Payslip.pdf";

            return ResponseEntity.ok()
                    .contentType(MediaType.APPLICATION_PDF)
                    .header(HttpHeaders.CONTENT_DISPOSITION,
                            "attachment; filename=\"" + filename + "\"")
                    .body(pdf);
        } catch (IOException e) {
            log.error("PDF generation error", e);
            return ResponseEntity.internalServerError().build();
        }
    }

    // ── 3. Bulk ZIP download ──────────────────────────────────────────────────

    @PostMapping(value = "/generate-bulk-excel",
            consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public void generateBulkFromExcel(
            @RequestParam("file")        MultipartFile file,
            @RequestParam("companyName") String companyName,
            @RequestParam("companyAddress") String companyAddress,
            @RequestParam("companyEmail") String companyEmail,
            @RequestParam("companyPhone") String companyPhone,
            @RequestParam(value = "companyWebsite", required = false, defaultValue = "") String companyWebsite,
            @RequestParam("payMonth")    String payMonth,
            @RequestParam("payYear")     String payYear,
            HttpServletResponse response,
            HttpServletRequest request) {

        // Headers must be set here, before the service writes anything, because the first bytes
        // written commit the response and any header added after that is dropped.
        response.setContentType("application/zip");
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION,
                "attachment; filename=\"Payslips_" + filenamePart(payMonth) + "_"
                        + filenamePart(payYear) + ".zip\"");
        // setBufferSize has to run before any content is written, otherwise the servlet container
        // throws IllegalStateException.
        response.setBufferSize(0); // No buffering — stream directly to client
        try {
            // The service reads the spreadsheet and writes the ZIP entries directly into the
            // servlet output stream; the controller only flushes that stream afterwards and does
            // not close it.
            payslipService.parseAndStreamZip(file, companyName, companyAddress,
                    companyEmail, companyPhone, companyWebsite, payMonth, payYear, response.getOutputStream());
            response.getOutputStream().flush();
        } catch (IOException e) {
            log.error("Bulk ZIP error", e);
            // Once any ZIP bytes have reached the client, the status line is already sent, so a
            // failure mid-stream keeps the 200 and just ends the body; only a failure before the
            // first write becomes a 500.
            if (!response.isCommitted()) response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Same streaming ZIP flow as the spreadsheet endpoint, except that the employees and company
     * details arrive already parsed in the JSON body.
     */
    @PostMapping("/generate-bulk")
    public void generateBulk(@RequestBody BulkPayslipRequest request,
                              HttpServletResponse response,
                              HttpServletRequest httpRequest) {

        response.setContentType("application/zip");
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION,
                "attachment; filename=\"Payslips_" + filenamePart(request.getPayMonth()) + "_"
                        + filenamePart(request.getPayYear()) + ".zip\"");
        response.setBufferSize(0); // No buffering — stream directly to client
        try {
            payslipService.streamBulkZip(request, response.getOutputStream());
            response.getOutputStream().flush();
        } catch (IOException e) {
            log.error("Bulk ZIP error", e);
            if (!response.isCommitted())
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    // ── 4. Email — SSE streaming ──────────────────────────────────────────────

    @PostMapping(value = "/send-emails",
            consumes = MediaType.MULTIPART_FORM_DATA_VALUE,
            produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public SseEmitter sendEmails(
            @RequestParam("file")           MultipartFile file,
            @RequestParam("companyName")    String companyName,
            @RequestParam("companyAddress") String companyAddress,
            @RequestParam("companyEmail")   String companyEmail,
            @RequestParam("companyPhone")   String companyPhone,
            @RequestParam(value = "companyWebsite",
                    required = false, defaultValue = "") String companyWebsite,
            @RequestParam("payMonth")       String payMonth,
            @RequestParam("payYear")        String payYear,
            HttpServletResponse response,
            HttpServletRequest httpRequest) {

        // Turning off the response buffer and caching, together with the proxy hint header, lets
        // each progress event reach the browser when it is sent rather than in batches.
        response.setBufferSize(0);
        response.setHeader("X-Accel-Buffering", "no");
        response.setHeader(HttpHeaders.CACHE_CONTROL, "no-cache");

        // The timeout of 600_000 ms gives the whole email job ten minutes before the emitter times
        // out.
        SseEmitter emitter = new SseEmitter(600_000L);

        try {
            // Parsing happens on the request thread, so a bad upload is reported through the catch
            // below before any background work is submitted.
            List<Employee> employees = payslipService.parseExcel(file);
            log.info("Email job started — {} employees", employees.size());

            BulkEmailRequest req = buildEmailRequest(employees,
                    companyName, companyAddress, companyEmail,
                    companyPhone, companyWebsite, payMonth, payYear);

            // Read resume start index from request param (default 0 = start from beginning)
            int startIndex = Integer.parseInt(
                    httpRequest.getParameter("startIndex") != null
                            ? httpRequest.getParameter("startIndex") : "0");

            // The task captures req, startIndex and emitter; this thread returns the emitter
            // straight away while EmailService pushes events to it from a pool thread.
            emailExecutor.submit(() ->
                    emailService.sendBulkPayslips(req, startIndex, emitter)
            );

        } catch (IOException e) {
            log.error("Email setup error", e);
            // Send a final "done" event with zero counts before completing with the error
            try {
                // Sending and completing before the emitter is returned is allowed, because Spring
                // holds these early calls and replays them once the SSE response is set up.
                emitter.send(SseEmitter.event().name("done").data("sent:0,skipped:0,failed:0"));
            } catch (IOException ignored) {}
            emitter.completeWithError(e);
        }

        return emitter;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private BulkEmailRequest buildEmailRequest(
            List<Employee> employees, String companyName, String companyAddress,
            String companyEmail, String companyPhone, String companyWebsite, String payMonth, String payYear) {

        // Copies the form's company and pay-period fields into the request object that
        // EmailService consumes.
        BulkEmailRequest req = new BulkEmailRequest();
        req.setCompanyName(companyName);
        req.setCompanyAddress(companyAddress);
        req.setCompanyEmail(companyEmail);
        req.setCompanyPhone(companyPhone);
        req.setCompanyWebsite(companyWebsite);
        req.setPayMonth(payMonth);
        req.setPayYear(payYear);

        req.setEmployees(
                employees.stream().map(e -> {
                    PayslipRequest r = new PayslipRequest();
                    r.setEmpId(e.getEmpId());
                    r.setName(e.getName());
                    r.setDesignation(e.getDesignation());
                    r.setProjectName(e.getProjectName());
                    r.setEsicNumber(e.getEsicNumber());
                    r.setUanNumber(e.getUanNumber());
                    r.setAccountNumber(e.getAccountNumber());
                    r.setIfscCode(e.getIfscCode());
                    r.setEmail(e.getEmail());
                    r.setBasicSalary(e.getBasicSalary());
                    r.setHra(e.getHra());
                    r.setLta(e.getLta());
                    r.setOtherAllowances(e.getOtherAllowances());
                    r.setBonus(e.getBonus());
                    r.setProvidentFund(e.getProvidentFund());
                    r.setEsic(e.getEsic());
                    r.setTds(e.getTds());
                    r.setProfessionalTax(e.getProfessionalTax());
                    r.setSalaryAdvance(e.getSalaryAdvance());
                    r.setWorkingDays(e.getWorkingDays());
                    return r;
                }).toList()
        );
        return req;
    }

    /**
     * Trims, then replaces every character other than letters, digits, underscore and hyphen one
     * for one, so "a.b c" becomes a_b_c; null or blank input gives Employee.
     */
    private String sanitize(String name) {
        if (name == null || name.isBlank()) return "Employee";
        return name.trim().replaceAll("[^a-zA-Z0-9_\\-]", "_");
    }

    /**
     * Builds part of the ZIP filename inside a quoted header; double quotes, backslashes and
     * control characters become underscores so the value cannot end the quoted string, and a null
     * value becomes the text null through String.valueOf.
     */
    private String filenamePart(String value) {
        return String.valueOf(value).replaceAll("[\"\\\\\\p{Cntrl}]", "_");
    }
}
