package app.tools.core.rom.excel;

import app.base.fetch.model.excel.ElementConsumer;

/**
 * The workbook the Excel page builds (columns, rows and drop-down lists), under the names the
 * translation dictionary screen uses.
 */
public class ExcelWriter extends ElementConsumer {

    /**
     * Drops the rows; the columns and drop-down lists stay for the next workbook.
     */
    public void reset() {
        clearRows();
    }

    /**
     * A drop-down list of the given values on the cell, e.g. "B2".
     */
    public ExcelWriter setRange(String cell, String[] values) {
        addValidation(cell, values);
        return this;
    }
}
