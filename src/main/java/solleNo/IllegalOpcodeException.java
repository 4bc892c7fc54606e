/*
 * Thrown for an unknown instruction mnemonic; it keeps the bad opcode and the full instruction
 * text, for the message.
 */
package solleNo;

/**
 * Custom exception for non-existent instructions.
 */
public class IllegalOpcodeException extends Exception {
    private String neOpcode;
    private String instString;

    public IllegalOpcodeException(String neOpcode, String instString) {
        this.neOpcode = neOpcode;
        this.instString = instString;
    }

    @Override
    public String toString() {
        // The instruction text goes on its own line after a newline and tab.
        return "LEGISS: non-existent instruction " + neOpcode + " in\n\t" + instString;
    }

}
