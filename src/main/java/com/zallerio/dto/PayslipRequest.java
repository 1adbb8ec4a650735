/*
 * Holds one employee's identity and bank details, earnings, deductions and company and pay-period
 * data, with no logic of its own.
 */
package com.zallerio.dto;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode, toString and a no-argument constructor for
 * every field.
 */
@Data
public class PayslipRequest {
    // Employee Info
    private String  empId;
    private String  name;
    private String  designation;
    private String  projectName;
    private String  esicNumber;
    private String  uanNumber;
    private String  accountNumber;
    private String  ifscCode;
    private String  email;

    // Earnings
    private double basicSalary;
    /**
     * Each amount field is a primitive double, so an unset value reads as 0.0, never null.
     */
    private double hra;
    private double lta;
    private double otherAllowances;
    private double bonus;

    // Deductions
    private double providentFund;
    private double esic;
    private double tds;
    private double professionalTax;
    private double salaryAdvance;

    // Meta
    private int     workingDays;
    private String  companyName;
    private String  companyAddress;
    private String  companyEmail;
    private String  companyPhone;
    private String  companyWebsite;
    /**
     * Pay month and year are free-form strings, and nothing here checks their format or range.
     */
    private String  payMonth;
    private String  payYear;
}
