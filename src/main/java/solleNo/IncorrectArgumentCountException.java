/*
 * Thrown when an instruction has the wrong number of arguments; it stores that count and the
 * instruction text.
 */
package solleNo;

/**
 * Custom exception for incorrect numbers of arguments.
 */
public class IncorrectArgumentCountException extends Exception {
    private String instString;
    private int icArgCount;

    public IncorrectArgumentCountException(int icArgCount, String instString) {
        this.icArgCount = icArgCount;
        this.instString = instString;
    }

    @Override
    public String toString() {
        // The count shown is the one stored at construction; the expected count is not part of the
        // message.
        return "LEGISS: incorrect argument count of " + icArgCount + " in\n\t" + instString;
    }

}
