package app.base.fetch.model.excel;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.cache.ExtensionFragment;

/**
 * 构建脚本
 */
public class ElementConsumer {

    // members defines
    public final List<String[]> rows;
    public final List<EmptyStub> columns;
    public final List<EmptyHolder> validations;

    /**
     * Constructs a element builder
     */
    public ElementConsumer() {
        columns = new ArrayList<>();
        rows = new ArrayList<>();
        validations = new ArrayList<>();
    }

    /**
     * Constructs a row script
     * @param index row index
     * @param count rows size
     * @param record record to append
     * @return row script
     */
    public static String buildRowScript(int index, int count, String[] record) {
        // Rows are numbered from one in the script. For example, index 0 of 3 rows starts as
        // "appendRowData(1,3".
        StringBuilder rows = new StringBuilder("appendRowData(").append(index + 1).append(',').append(count);
        ExtensionFragment map = new ExtensionFragment();
        for (int i = 0; i < record.length; i++) {
            String value = record[i];
            // Keys follow addColumn's scheme, so record value i lands in column i: 0 gives 'a', 1
            // gives 'b'. Past 26 values the keys run beyond 'z'.
            map.put(String.valueOf((char) (i + 97)), value);
        }
        // The JSON object is URI-encoded and passed as a single-quoted third argument.
        rows.append(',').append("'").append(Uri.encode(map.toString())).append("'");
        return rows.append(");").toString();
    }

    /**
     * 追加一列
     * @param title column title
     */
    public ElementConsumer addColumn(String title) {
        EmptyStub stub = new EmptyStub();
        stub.header = title;
        // column keys run 'a', 'b', 'c' ... in adding order
        stub.key = (char) (columns.size() + 97);
        columns.add(stub);
        return this;
    }

    /**
     * Emptys the current rows
     */
    public void clearRows() {
        rows.clear();
    }

    /**
     * Builds the scripts of the buffered rows
     * @return row scripts
     */
    public List<String> buildRows() {
        int index;
        int count = rows.size();
        final List<String> records = new ArrayList<>();
        // Every script gets the same total count, with its own position.
        for (index = 0; index < count; index++) records.add(buildRowScript(index, count, rows.get(index)));
        return records;
    }

    /**
     * 下拉选择验证
     * @param cell col position
     * @param validation criteria
     */
    public ElementConsumer addValidation(String cell, String[] validation) {
        EmptyHolder holder = new EmptyHolder();
        holder.cell = cell;
        holder.formulae = validation;
        validations.add(holder);
        return this;
    }

    /**
     * 追加一行
     * @param row row values
     */
    public ElementConsumer addRow(String... row) {
        // A null array, as in addRow((String[]) null), becomes an empty row, so buildRowScript can
        // read record.length.
        if (null == row) row = new String[0];
        // The array is stored as given, so later changes by the caller show up in the built
        // scripts.
        this.rows.add(row);
        return this;
    }

    /**
     * Converts to initial script
     * @return initial javascript
     */
    public String toScript() {
        final StringBuilder json = new StringBuilder();
        // Each column and validation entry is followed by a comma, the last one included.
        json.append("{").append("columns: [");
        for (EmptyStub column : columns) {
            json.append("{").append("header:'").append(column.header)
                    .append("',key:'").append(column.key)
                    .append("',width:").append(column.width)
                    .append("},");
        }
        json.append("],");
        json.append("validations: [");
        for (EmptyHolder holder : validations) {
            json.append("{").append("cell:'").append(holder.cell)
                    .append("',rule:{")
                    .append("type:'").append(holder.type)
                    .append("',allowBlank:").append(holder.allowBlank)
                    .append(",formulae: ['\"");
            // formulae must not be null. All entries are joined into one double-quoted string:
            // {"Yes","No"} gives formulae: ['"Yes,No"'].
            for (int k = 0; k < holder.formulae.length; k++) {
                if (k != 0) json.append(",");
                json.append(holder.formulae[k]);
            }
            json.append("\"']}},");
        }
        return json.append("]}").toString();
    }

    /**
     * 列定义
     */
    public static class EmptyStub {

        // memebers defines
        public char key;
        public int width = 20;
        public String header;
    }

    /**
     * 验证持有者
     */
    public static class EmptyHolder {

        // memebers defines
        public String cell;
        public String[] formulae;
        public String type = "list";
        public Boolean allowBlank = Boolean.TRUE;
    }
}
