/*
 * Holds one employee's payroll record: identity and bank details, earnings, deductions, working
 * days and the derived totals. Lombok's @Data adds getters, setters, equals, hashCode and
 * toString, and @Builder adds a builder.
 */
package com.zallerio.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Employee {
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

    // Totals (ExcelParserService.calculateTotals)
    private double totalEarnings;
    private double totalDeductions;
    private double netPay;
}
