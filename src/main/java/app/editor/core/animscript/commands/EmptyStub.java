/*
 * Maps a numeric code to a small group value through nested checks, returning -1 for any code
 * outside the handled set.
 */
package app.editor.core.animscript.commands;

public class EmptyStub {

    /** Maps a code to its group value, or -1 if the code is not known */
    public static int codeFor(int code) {
        if (code != 2) {
            if (code != 3) {
                if (code != 14) {
                    if (code == 31) {
                        return 5;
                    }
    
                    // Codes 14, 17, 18, 19, 33 and 36 all reach the return 1 below; for example,
                    // 18 passes this test, hits the break and falls out of the switch.
                    if (code != 33 && code != 36) {
                        switch(code) {
                            case 17:
                            case 18:
                            case 19:
                                break;
                            default:
                                return -1;
                        }
                    }
                }
    
                return 1;
            }
    
            // Only code 3 reaches this, and it shares group 5 with code 31.
            return 5;
        } else {
            return 2;
        }
    }
}
