package app.core.base.rom.anim;

/**
 * What the pointer arguments of a battle-animation command point at. Kind 1: another part of
 * the script (call, choosetwoturnanim, jumpifmoveturn, goto, jumpargeq, jumpifcontest), which the
 * decoder follows; kind 0: anything else (sprite templates, task functions, sounds).
 */
public class EmptyStub {

    public static int getKind(int command) {
        switch (command) {
            case 0xE:  // call
            case 0x11: // choosetwoturnanim
            case 0x12: // jumpifmoveturn
            case 0x13: // goto
            case 0x21: // jumpargeq
            case 0x24: // jumpifcontest
                return 1;
            default:
                return 0;
        }
    }
}
