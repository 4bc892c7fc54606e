/*
 * Thrown when a label is defined a second time; only the repeated label is kept, for the message.
 */
package solleNo;

/**
 * Custom exception for duplicate labels.
 */
public class DuplicateLabelException extends Exception{
    private String dupLabel;
    
    public DuplicateLabelException(String dupLabel){
        this.dupLabel = dupLabel;
    }

    @Override
    public String toString() {
        // No message is passed to Exception, so getMessage() stays null and this text is the only
        // description.
        return "LEGISS: duplicate label " + dupLabel;
    }

}
