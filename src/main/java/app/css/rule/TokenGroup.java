/*
 * Groups KeywordItem entries under an optional name. The no-argument constructor starts with an
 * empty ArrayList, and the other constructors keep the given list itself, not a copy.
 */
package app.css.rule;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TokenGroup {
    public String name = null;
    @NonNull
    public List<KeywordItem> items;
    public TokenGroup(){
        this(new ArrayList<KeywordItem>(), null);
    }
    public TokenGroup(@NonNull List<KeywordItem> items){
        this(items,null);
    }
    public TokenGroup(@NonNull List<KeywordItem> items,String name){
        this.items = items;
        this.name = name;
    }
}
