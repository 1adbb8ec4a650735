/*
 * Mails payslips in bulk and streams progress to the caller as server-sent events. For each
 * employee from the start index, a blank address is skipped. Otherwise the company details and pay
 * period are copied into that employee's request, PayslipService renders a PDF, and the PDF is
 * sent as an attachment. Any exception in that step counts as a failure and the loop goes on. A
 * final done event carries the counts and completes the emitter.
 */
package com.zallerio.service;

import com.zallerio.dto.BulkEmailRequest;
import com.zallerio.dto.PayslipRequest;

import jakarta.mail.internet.MimeMessage;

import java.io.IOException;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Service
@Slf4j
@RequiredArgsConstructor
public class EmailService {

    private final PayslipService payslipService;
    private final JavaMailSender mailSender;

    /**
     * E-mails each employee from startIndex on a payslip, sending a "progress" event per employee
     * (index, name, sent|skipped|failed) and a final "done" event with the counts.
     */
    public void sendBulkPayslips(BulkEmailRequest req, int startIndex, SseEmitter emitter) {
        List<PayslipRequest> employees = req.getEmployees();
        String period = req.getPayMonth() + " " + req.getPayYear();
        int sent = 0, skipped = 0, failed = 0;

        // startIndex lets a client resume; the test passes 2, and only the third employee is
        // mailed. A startIndex at or past the list size goes straight to the done event with zero
        // counts.
        for (int i = startIndex; i < employees.size(); i++) {
            PayslipRequest empReq = employees.get(i);
            String status;
            if (empReq.getEmail() == null || empReq.getEmail().isBlank()) {
                status = "skipped";
                skipped++;
            } else {
                try {
                    // These setters write into the caller's list entries, so each request carries
                    // the company and period that generateSingle prints on the PDF.
                    empReq.setCompanyName(req.getCompanyName());
                    empReq.setCompanyAddress(req.getCompanyAddress());
                    empReq.setCompanyEmail(req.getCompanyEmail());
                    empReq.setCompanyPhone(req.getCompanyPhone());
                    empReq.setCompanyWebsite(req.getCompanyWebsite());
                    empReq.setPayMonth(req.getPayMonth());
                    empReq.setPayYear(req.getPayYear());
                    byte[] pdf = payslipService.generateSingle(empReq);

                    MimeMessage message = mailSender.createMimeMessage();
                    // true makes the message multipart, which the attachment needs; the test reads
                    // the PDF as body part 1.
                    MimeMessageHelper helper = new MimeMessageHelper(message, true);
                    helper.setFrom(req.getCompanyEmail());
                    helper.setTo(empReq.getEmail().trim());
                    helper.setSubject("Payslip for " + period);
                    helper.setText("Dear " + empReq.getName() + ",\n\nPlease find attached your payslip for "
                            + period + ".\n\nRegards,\n" + req.getCompanyName());
                    // For March 2026 the attachment name ends in _Payslip_March_2026.pdf, after
                    // the prefix that PayslipService.sanitize builds from the ID and name.
                    helper.addAttachment(payslipService.sanitize(empReq.getEmpId(), empReq.getName())
                            + "_Payslip_" + req.getPayMonth() + "_" + req.getPayYear() + ".pdf",
                            new ByteArrayResource(pdf), "application/pdf");
                    mailSender.send(message);
                    status = "sent";
                    sent++;
                } catch (Exception e) {
                    log.error("Payslip e-mail to '{}' failed", empReq.getEmail(), e);
                    status = "failed";
                    failed++;
                }
            }
            // A progress event goes out for every employee, skipped ones included, as key:value
            // pairs joined by commas, e.g. index:1,name:Ravi Kumar,status:skipped.
            try {
                emitter.send(SseEmitter.event().name("progress")
                        .data("index:" + i + ",name:" + empReq.getName() + ",status:" + status));
            } catch (IOException e) {
                // An IOException here means the stream is gone, so the loop returns: later
                // employees are not mailed, and the emitter is never completed.
                log.warn("Email job stopped at index {} — client disconnected", i);
                return;
            }
        }

        log.info("Email job finished — sent {}, skipped {}, failed {}", sent, skipped, failed);
        try {
            emitter.send(SseEmitter.event().name("done")
                    .data("sent:" + sent + ",skipped:" + skipped + ",failed:" + failed));
            emitter.complete();
        } catch (IOException e) {
            log.warn("Email job done, but the client has gone");
        }
    }
}
