/*
 * Holds one row of data memory for display: a label cell followed by eight element cells, each a
 * JavaFX string property. Every cell is created once in the constructor and kept for the object's
 * lifetime. Setters and getters work on the value inside each cell. The property accessors hand
 * out the cells themselves, so a value written through a setter is seen by anything bound to or
 * listening on that property.
 */
package solleNo;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * <p>Convenience class for a row of data memory entries: a label followed by eight elements,
 * each held as a JavaFX string property.</p>
 */
public class DataMemVector {
    /**
     * Label column; element0 to element7 are the eight value columns after it, in that order.
     */
    private SimpleStringProperty label;
    private SimpleStringProperty element0;
    private SimpleStringProperty element1;
    private SimpleStringProperty element2;
    private SimpleStringProperty element3;
    private SimpleStringProperty element4;
    private SimpleStringProperty element5;
    private SimpleStringProperty element6;
    private SimpleStringProperty element7;
    
    
    /**
     * All nine cells start as empty strings, so a getter called before any setter returns ""
     * rather than null.
     */
    DataMemVector(){
        label = new SimpleStringProperty("");
        element0 = new SimpleStringProperty("");
        element1 = new SimpleStringProperty("");
        element2 = new SimpleStringProperty("");
        element3 = new SimpleStringProperty("");
        element4 = new SimpleStringProperty("");
        element5 = new SimpleStringProperty("");
        element6 = new SimpleStringProperty("");
        element7 = new SimpleStringProperty("");
    }
        
    /**
     * Each setter changes the value of the existing property object rather than replacing the
     * field, so listeners and bindings attached to it stay in place and are notified.
     */
    public void setLabel(String fChar){
        label.set(fChar);
    }
    public void setElement0(String fChar){
        element0.set(fChar);
    }
    public void setElement1(String fChar){
        element1.set(fChar);
    }
    public void setElement2(String fChar){
        element2.set(fChar);
    }
    public void setElement3(String fChar){
        element3.set(fChar);
    }
    public void setElement4(String fChar){
        element4.set(fChar);
    }
    public void setElement5(String fChar){
        element5.set(fChar);
    }
    public void setElement6(String fChar){
        element6.set(fChar);
    }
    public void setElement7(String fChar){
        element7.set(fChar);
    }
    
    public String getLabel(){
        return label.get();
    }
    public String getElement0(){
        return element0.get();
    }
    public String getElement1(){
        return element1.get();
    }
    public String getElement2(){
        return element2.get();
    }
    public String getElement3(){
        return element3.get();
    }
    public String getElement4(){
        return element4.get();
    }
    public String getElement5(){
        return element5.get();
    }
    public String getElement6(){
        return element6.get();
    }
    public String getElement7(){
        return element7.get();
    }
    
    /**
     * Returns the field itself, typed as StringProperty, so a caller that writes or binds through
     * it changes what the matching getter returns.
     */
    public StringProperty labelProperty(){
        return label;
    }
    public StringProperty element0Property(){
        return element0;
    }
    public StringProperty element1Property(){
        return element1;
    }
    public StringProperty element2Property(){
        return element2;
    }
    public StringProperty element3Property(){
        return element3;
    }
    public StringProperty element4Property(){
        return element4;
    }
    public StringProperty element5Property(){
        return element5;
    }
    public StringProperty element6Property(){
        return element6;
    }
    public StringProperty element7Property(){
        return element7;
    }
}
