/*
 * Holds two integer values for each integer key, in two parallel maps that put fills together.
 */
package app.assets.io;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IntPairMap {

    public final Map<Integer, Integer> firstMap = new HashMap<>();
    public final Map<Integer, Integer> secondMap = new HashMap<>();

    public void put(int ref, int val1, int val2){
        firstMap.put(ref, val1);
        secondMap.put(ref, val2);
    }

    public Map<Integer, Integer> getFirstMap() {
        return firstMap;
    }

    /**
     * isEmpty and keys read only the first map, so the two maps stay aligned only when written
     * through put.
     */
    public boolean isEmpty(){
        return firstMap.isEmpty();
    }

    public Map<Integer, Integer> getSecondMap() {
        return secondMap;
    }

    public Set<Integer> keys(){
        return firstMap.keySet();
    }
}
