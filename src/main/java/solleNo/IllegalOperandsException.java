/*
 * Thrown when an instruction's operands are not accepted; it keeps both operands and the
 * instruction text, for the message.
 */
package solleNo;

/**
 * Custom exception for illegal or unsupported operands.
 */

public class IllegalOperandsException extends Exception {
    private String illOperand1;
    private String illOperand2;
    private String instString;

    public IllegalOperandsException(String illOperand1, String illOperand2, String instString) {
        this.illOperand1 = illOperand1;
        this.illOperand2 = illOperand2;
        this.instString = instString;
    }

    @Override
    public String toString() {
        // Both operands are printed in parentheses, separated by a comma; a null operand prints as
        // "null".
        return "LEGISS: illegal operands (" + illOperand1 + ", " + illOperand2 + ") in\n\t" + instString;
    }

}
