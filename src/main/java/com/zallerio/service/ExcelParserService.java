/*
 * Reads the first sheet of an uploaded .xlsx workbook into Employee records with computed pay
 * totals. The header row is turned into a lookup from normalized header text to column index. Each
 * later row fills every field by trying that field's alias keys in order and taking the first
 * usable cell. Blank rows, rows that repeat a header label and rows whose emp-id/name pair was
 * already seen are skipped. Kept rows pass through calculateTotals and are returned in sheet
 * order; calculateTotals is public so records built outside the sheet can use the same arithmetic.
 */
package com.zallerio.service;

import com.zallerio.model.Employee;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@Slf4j
public class ExcelParserService {

    /**
     * Produces each cell's displayed text; used for headers, text fields and the blank-row and
     * header-row checks.
     */
    private final DataFormatter dataFormatter = new DataFormatter();

    public List<Employee> parse(MultipartFile file) throws IOException {
        List<Employee> employees = new ArrayList<>();

        // The workbook is closed by try-with-resources even when parsing throws; XSSFWorkbook
        // expects the OOXML (.xlsx) format, and only sheet index 0 is read.
        try (Workbook workbook = new XSSFWorkbook(file.getInputStream())) {
            Sheet sheet = workbook.getSheetAt(0);

            Row headerRow = sheet.getRow(0);
            if (headerRow == null)
                throw new IllegalArgumentException("Excel file has no header row.");

            // colMap is keyed by normalized header, so two headers that normalize alike keep the
            // column seen later; rawHeaderMap keeps the untouched text per index for ESIC
            // detection and logging.
            Map<String, Integer> colMap = new HashMap<>();
            Map<Integer, String> rawHeaderMap = new HashMap<>();

            for (Cell cell : headerRow) {
                String raw = dataFormatter.formatCellValue(cell).trim();
                if (!raw.isEmpty()) {
                    String key = normalize(raw);
                    colMap.put(key, cell.getColumnIndex());
                    rawHeaderMap.put(cell.getColumnIndex(), raw);
                }
            }
            log.info("Detected {} header columns: {}", colMap.size(), rawHeaderMap.values());

            // ESIC columns are matched on raw lowercase text because both "ESIC No." and "ESIC"
            // would otherwise compete for the same aliases; "esic no.", "esic number" or "esic #"
            // mark the number column, while "esic", "esic amount" or "esic (d)" mark the deduction
            // column, and the last matching header seen wins.
            Integer esicDeductionColIdx = null;
            Integer esicNumberColIdx = null;
            for (Map.Entry<Integer, String> entry : rawHeaderMap.entrySet()) {
                String raw = entry.getValue().trim();
                String lower = raw.toLowerCase();
                if (lower.matches("esic\\s*(no\\.?|number|num|#).*")) {
                    esicNumberColIdx = entry.getKey();
                    log.info("ESIC Number column detected at index {} (header: '{}')", entry.getKey(), raw);
                } else if (lower.matches("esic(\\s*(amount|deduction|ded|amt|\\(d\\)))?")) {
                    esicDeductionColIdx = entry.getKey();
                    log.info("ESIC Deduction column detected at index {} (header: '{}')", entry.getKey(), raw);
                }
            }

            Set<String> seen = new LinkedHashSet<>();
            int loaded = 0, skipped = 0;

            // Starts at 1 to skip the header; getLastRowNum is zero-based and inclusive, and rows
            // never written come back null.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                if (row == null || isRowEmpty(row)) continue;

                // Only column A is checked, against exact lowercase labels, so a data row whose
                // first cell reads "Name" is dropped as a header; logged row numbers add 1 to
                // match the spreadsheet's one-based numbering.
                String firstCell = dataFormatter.formatCellValue(row.getCell(0)).trim().toLowerCase();
                if (isHeaderLike(firstCell)) {
                    log.warn("Skipping repeated header at row {}", i + 1);
                    continue;
                }

                // Text fields fall back to "" and numbers to 0.0 when no alias column exists; the
                // ESIC fields prefer the columns found by header pattern above.
                Employee emp = Employee.builder()
                        .empId(getString(row, colMap, "empid", "employeeid", "id", "empno"))
                        .name(getString(row, colMap, "name", "employeename", "fullname"))
                        .designation(getString(row, colMap, "designation", "position", "jobtitle", "role"))
                        .projectName(getString(row, colMap, "projectname", "project"))
                        .uanNumber(getString(row, colMap, "uannumber", "uan", "uanno"))
                        .accountNumber(getString(row, colMap, "accountnumber", "accountno", "bankaccount", "account", "acno"))
                        .ifscCode(getString(row, colMap, "ifsccode", "ifsc"))
                        .email(getString(row, colMap, "email", "emailid", "emailaddress", "mail"))
                        .esicNumber(esicNumberColIdx  != null ? getCellString(row, esicNumberColIdx)  : getString(row, colMap, "esicnumber", "esicno", "esicnum"))
                        .basicSalary(getDouble(row, colMap, "basicsalary", "basic", "basepay"))
                        .hra(getDouble(row, colMap, "hra", "houserentallowance", "houserent"))
                        .lta(getDouble(row, colMap, "lta", "leavetravel", "leavetravelallowance"))
                        .otherAllowances(getDouble(row, colMap, "otherallowances", "otherallow", "other"))
                        .bonus(getDouble(row, colMap, "bonus", "performancepay", "performance", "incentive"))
                        .providentFund(getDouble(row, colMap, "providentfund", "pf", "epf"))
                        .esic(esicDeductionColIdx != null ? getCellDouble(row, esicDeductionColIdx) : getDouble(row, colMap, "esicdeduction", "esicamt", "esicamount", "esic", "esi"))
                        .tds(getDouble(row, colMap, "tds", "incometax", "tax"))
                        .professionalTax(getDouble(row, colMap, "professionaltax", "ptax", "pt"))
                        .salaryAdvance(getDouble(row, colMap, "salaryadvance", "advance", "saladv"))
                        .workingDays(getInt(row, colMap, "workingdays", "dayspaid", "daysworked", "days"))
                        .build();

                // The key is normalized, so case, spaces, underscores, dots, hyphens and slashes
                // do not tell rows apart: "E-01|John Doe" and "e01|johndoe" collide; rows lacking
                // both id and name all share "|", so only the first of them is kept.
                String dedupKey = normalize(
                        (emp.getEmpId() != null ? emp.getEmpId() : "") + "|" +
                                (emp.getName() != null ? emp.getName() : ""));
                if (!seen.add(dedupKey)) {
                    log.warn("Duplicate row skipped at row {} — EmpId: '{}', Name: '{}'",
                            i + 1, emp.getEmpId(), emp.getName());
                    skipped++;
                    continue;
                }

                emp = calculateTotals(emp);
                employees.add(emp);
                loaded++;
            }

            log.info("Parse complete — {} employees loaded, {} duplicates skipped", loaded, skipped);
        }
        return employees;
    }

    /**
     * Mutates and returns the same object; e.g. basic 10000 + hra 4000 gives earnings 14000, pf
     * 1200 + professional tax 200 gives deductions 1400, net 12600; net uses the unrounded sums
     * before its own rounding.
     */
    public Employee calculateTotals(Employee e) {
        double earnings = e.getBasicSalary() + e.getHra() + e.getLta()
                + e.getOtherAllowances() + e.getBonus();
        double deductions = e.getProvidentFund() + e.getEsic() + e.getTds()
                + e.getProfessionalTax() + e.getSalaryAdvance();
        e.setTotalEarnings(round(earnings));
        e.setTotalDeductions(round(deductions));
        e.setNetPay(round(earnings - deductions));
        return e;
    }

    /**
     * Lowercases and strips whitespace, underscore, dot, hyphen and slash, so "Emp_ID" becomes
     * "empid" and "A/C No." becomes "acno"; null yields "".
     */
    private String normalize(String s) {
        if (s == null) return "";
        return s.toLowerCase().replaceAll("[\\s_.\\-/]", "");
    }

    /**
     * Compares against exact strings with their spaces, so "emp id" matches but "employee name"
     * does not.
     */
    private boolean isHeaderLike(String s) {
        return s.equals("emp id") || s.equals("empid") || s.equals("employee id")
                || s.equals("name") || s.equals("sl no") || s.equals("slno")
                || s.equals("s.no") || s.equals("sno");
    }

    /**
     * Alias order sets priority: the first alias column whose cell is non-empty wins, and ""
     * results when none exists or all are empty.
     */
    private String getString(Row row, Map<String, Integer> colMap, String... keys) {
        for (String key : keys) {
            Integer idx = colMap.get(key);
            if (idx != null) {
                String val = getCellString(row, idx);
                if (!val.isEmpty()) return val;
            }
        }
        return "";
    }

    private String getCellString(Row row, int colIdx) {
        Cell cell = row.getCell(colIdx);
        if (cell == null) return "";
        return dataFormatter.formatCellValue(cell).trim();
    }

    /**
     * First pass returns the first nonzero value, so a 0 under "Bonus" falls through to 500 under
     * "Incentive"; if every present column is zero or none exists, the result is 0.0.
     */
    private double getDouble(Row row, Map<String, Integer> colMap, String... keys) {
        for (String key : keys) {
            Integer idx = colMap.get(key);
            if (idx != null) {
                double val = getCellDouble(row, idx);
                if (val != 0.0) return val;
            }
        }
        for (String key : keys) {
            Integer idx = colMap.get(key);
            if (idx != null) return getCellDouble(row, idx);
        }
        return 0.0;
    }

    /**
     * Numeric cells are read directly; formulas use their cached numeric result, with 0.0 when
     * that fails; text has commas removed and is parsed, else the first signed number in it is
     * taken, so "1,250.50" gives 1250.5 and "Rs 500/-" gives 500.0; other cell types give 0.0.
     */
    private double getCellDouble(Row row, int colIdx) {
        Cell cell = row.getCell(colIdx);
        if (cell == null) return 0.0;
        if (cell.getCellType() == CellType.NUMERIC) {
            return cell.getNumericCellValue();
        } else if (cell.getCellType() == CellType.FORMULA) {
            try { return cell.getNumericCellValue(); } catch (Exception e) { return 0.0; }
        } else if (cell.getCellType() == CellType.STRING) {
            String v = cell.getStringCellValue().trim().replaceAll(",", "");
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(v);
                return m.find() ? Double.parseDouble(m.group()) : 0.0;
            }
        }
        return 0.0;
    }

    /**
     * Rounds half up, so 21.5 days becomes 22.
     */
    private int getInt(Row row, Map<String, Integer> colMap, String... keys) {
        return (int) Math.round(getDouble(row, colMap, keys));
    }

    /**
     * Walks only the cells the row defines; a row whose cells are all blank or format to
     * whitespace counts as empty.
     */
    private boolean isRowEmpty(Row row) {
        for (Cell cell : row) {
            if (cell != null && cell.getCellType() != CellType.BLANK) {
                if (!dataFormatter.formatCellValue(cell).trim().isEmpty()) return false;
            }
        }
        return true;
    }

    /**
     * Rounds to two decimals half up, e.g. 1234.5678 becomes 1234.57.
     */
    private double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }
}
