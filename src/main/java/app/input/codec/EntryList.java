/*
 * Parses brace-delimited blocks of key=value lines into a list of EmptyStub entries and prints
 * them back in the same layout. parse builds one entry per block, while toString first asks every
 * entry to resolveText, so an attached RichTextItem supplies the printed text. EmptyStub also
 * carries an item, order, kind and index that the text layout does not hold; copy, copyWithoutItem
 * and duplicate differ in which of these they carry over.
 */
package app.input.codec;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.util.HexFormat;

/**
 * 记录条目列表
 */
public class EntryList {
    /**
     * Public, and returned as-is by getEntries, so changes made to that list through either route
     * show up here.
     */
    public List<EmptyStub> entries = new ArrayList<>();




    public static EntryList parse(String text){
        List<EmptyStub> entries = new ArrayList<>();

        // Splitting on "{" plus any following newlines and spaces leaves one part per block; the
        // text before the first "{" has no "}" and is skipped, as is any part lacking a closing
        // brace.
        for (String part : text.split("\\{\\n*\\s*")) {
            if (!part.contains("}")) {
                continue;
            }

            String[] splits = part.split("\\r?\\n");



            EmptyStub entry = new EmptyStub();

            for (String s : splits) {
                if(entry!=null) {
                    // Only the first '=' splits the line, so a value may itself contain '='; the
                    // key is trimmed but the value keeps its spaces. Lines without '=' are
                    // ignored, and a repeated key overwrites the earlier value.
                    int position = s.indexOf('=');
                    if (position != -1) {
                        String key = s.substring(0, position).trim();
                        String value = s.substring(position + 1);
                        switch (key) {
                            case "地址" -> {
                                // The entry is dropped only when an address line yields 0, after
                                // which its remaining lines are skipped; a block with no address
                                // line at all is kept with address 0.
                                entry.address = HexFormat.parseHexOr(value, 0);
                                // 地址为0的条目丢弃
                                if (entry.address == 0)
                                    entry = null;
                            }
                            case "字节数" -> entry.size = HexFormat.parseIntOr(value, 0);
                            case "文本" -> entry.text = value;
                        }
                    }
                }
            }

            if (entry != null) {
                entries.add(entry);
            }
        }
        return new EntryList(entries);
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        for (EmptyStub entry : entries) {
            builder.append(entry.toString());
            // Every block, including the last, is followed by a blank line.
            builder.append("\n\n");
        }
        return builder.toString();
    }



    public void add(EmptyStub e){
        entries.add(e);
    }

    public List<EmptyStub> getEntries(){
        return entries;
    }

    public boolean isNotEmpty(){
        return !isEmpty();
    }

    public boolean isEmpty(){
        return entries.isEmpty();
    }

    public int size(){
        return entries.size();
    }
    /**
     * Stores the given list itself, not a copy, so the caller and this object share it.
     */
    public EntryList(List<EmptyStub> list){
        entries = list;
    }
    public EntryList(){

    }


    public static class EmptyStub{
        public int address = 0;
        public int size = 0;
        public String text = "";
        /**
         * When set, it takes over text in resolveText; copy hands the same object to the new
         * entry.
         */
        public RichTextItem item = null;
        public int order = 0;
        public int kind = 0;


        @NonNull
        @Override
        public String toString() {
            // Refreshes text from the item first, so the output reflects the item rather than a
            // stale stored string.
            resolveText();
            return "{" +
                    "\n 地址=0x"+ Integer.toHexString(address).toUpperCase() +
                    "\n 字节数="+size+
                    "\n 文本="+text+
                    "\n}";
        }

        /**
         * The item reference is shared, not cloned, and index is not carried over, so the copy's
         * index is 0.
         */
        public EmptyStub copy(){
            EmptyStub emptyStub = new EmptyStub();
            emptyStub.address = address;
            emptyStub.size = size;
            emptyStub.text = text;
            emptyStub.item = item;
            emptyStub.order = order;
            emptyStub.kind = kind;

            return emptyStub;
        }

        public EmptyStub copyWithoutItem(){
            EmptyStub emptyStub = new EmptyStub();
            emptyStub.address = address;
            emptyStub.size = size;
            emptyStub.text = text;
            emptyStub.order = order;
            emptyStub.kind = kind;

            return emptyStub;
        }


        public void setItem(RichTextItem item) {
            this.item = item;
        }

        /**
         * loadFromReader is called before getText each time, so the stored text is overwritten on
         * every call while an item is attached; with no item, the stored text is left as it is.
         */
        public void resolveText(){
            if(item != null){
                item.loadFromReader();

                text=item.getText();
            }
        }

        public RichTextItem getItem() {
            return item;
        }

        /**
         * Position in the list a translation page works on; set by that page, not read or written
         * by parse/toString.
         */
        public int index = 0;

        /**
         * A copy without the item that keeps the index, for a new text put in its place: with no
         * item, the copy keeps the text it is given when printed.
         */
        public EmptyStub duplicate(){
            EmptyStub emptyStub = copyWithoutItem();
            emptyStub.index = index;
            return emptyStub;
        }

        /**
         * The entry is picked for work on its text: text takes the attached item's current text.
         */
        public void markSelected(){
            resolveText();
        }
    }
}
