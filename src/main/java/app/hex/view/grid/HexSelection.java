package app.hex.view.grid;

import android.util.Pair;

/**
 * Selection over a hex grid of 8 bytes per line. A field of -1 means no selection, and columns
 * count hex digits, two per byte.
 */
public class HexSelection {
    public int startLine=-1;
    public int endLine=-1;
    public int startCol=-1;
    public int endCol=-1;

    /**
     * A digit column maps to its byte, e.g. line 2, col 5 gives 16 + 2 = 18.
     */
    public static int toIndex(int line, int col) {
        return line * 8 + (col) / 2;
    }

    /**
     * Keeps col + temp within [2, lineLength]. The lower bound is checked last, so it wins even on
     * an empty line.
     */
    public static int offsetEndColumn(int line, int col, int temp,int size){

        int endColumn=col+temp;
        if (endColumn > clamp(line,size )) endColumn = clamp(line,size );
        if (endColumn < 2) endColumn = 2;
        return endColumn;
    }


    // Each line holds 8 bytes, shown as two hex digits per byte.
    public static int clamp(int line,int total) {
        // Only the last, partial line is shorter, e.g. total 13 on line 1 gives 5 * 2 = 10.
        if ((line + 1) * 8 <= total) {
            return 8 * 2;
        } else {
            return (total % 8) * 2;
        }
    }

    /**
     * Keeps col + temp within [0, lineLength - 2], the first digit of the last byte on the line.
     */
    public static int offsetColumn(int line, int col,int temp,int size){
        int endColumn=col+temp;
        if (endColumn < 0) endColumn = 0;
        if (endColumn >  clamp(line,size ) - 2) endColumn = clamp(line,size ) - 2;
        return endColumn;
    }




    /**
     * Inverse of toIndex. It always gives the even column that starts the byte, e.g. 18 gives (2,
     * 4).
     */
    public static android.util.Pair<Integer,Integer> toPair(int index) {
        int line = index / 8;
        int col = (index % 8) * 2;
        return new android.util.Pair<>(line,col);
    }

    public int getStartIndex(){
        return HexSelection.toIndex(startLine, startCol);
    }

    public int getEndIndex(){
        // endCol is one past the last digit, so the -1 makes the end index inclusive, e.g. line 0,
        // endCol 2 gives 0.
        return HexSelection.toIndex(endLine, endCol)-1;
    }


    public boolean hasSelection(){
        if(startLine==-1)
            return false;
        else return true;

    }

    public int getStartCol(){
        return startCol;
    }

    public int getStartRow(){
        return startLine;
    }

    public boolean hasRange(){
        if(startCol==-1)return false;
        if(startLine==endLine) {
            // On one line, a range needs at least two digit columns between start and end.
            if(endCol-startCol>1){
                return true;
            } else return false;
        }
        return startLine!=endLine;

    }

    public boolean containsRow(int line){
        if(startLine==-1)return false;
        return line >= startLine
                && line <= endLine;
    }
    public void set(int startLine,int endLine,int startCol,int endCol) {
        this.startLine = startLine;
        this.endLine = endLine;
        this.startCol = startCol;
        this.endCol = endCol;
    }

    public int getEndCol() {
        return endCol;
    }

    public int getEndRow() {
        return endLine;
    }

    public static int offsetRow(int value, int temp) {
        int newPos = value +  temp;
        if (newPos < 0) return 0;
        return newPos;
    }

    public static int offsetEndRow(int value, int temp, int length) {
        int newPos = value + temp;
        int max = length - 1;
        if (newPos > max) return max;
        return newPos;
    }
}
