/*
 * Holds company details, pay period and per-employee payslip data for the email job; @Data
 * generates accessors, equals and hashCode.
 */
package com.zallerio.dto;

import java.util.List;

import lombok.Data;

@Data
public class BulkEmailRequest {
    private String companyName;
    private String companyAddress;
    private String companyEmail;
    private String companyPhone;
    private String companyWebsite;
    private String payMonth;
    private String payYear;
    private List<PayslipRequest> employees;
}
