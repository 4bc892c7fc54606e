/*
 * Extends Instruction with per-run pipeline and display state: a breakpoint flag, a stage name,
 * the source line number and label, a branch target line and a stalling flag. Each value sits in a
 * JavaFX property, so callers can use the plain accessors or bind to the property getters and see
 * changes. The constructors differ only in which of line number, stage and stalling they take.
 * Every other value starts at false, an empty string, or -1 for the target line. toString wraps
 * the inherited text with these columns.
 */
package solleNo;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/*
 * An instruction at run time in the pipeline is subclassed so we can add 
 * pipeline and GUI data with it. 
 */
public class RunTimeInstruction extends Instruction {
	
	private SimpleBooleanProperty isBreak;
	private SimpleStringProperty stage;
	private SimpleIntegerProperty lineNumber;
	private SimpleStringProperty lineLabel;
	private SimpleIntegerProperty targetLineNumber;
	private SimpleBooleanProperty stalling;
	
	/**
	 * The no-argument form leaves the line number at 0 and the stage empty.
	 */
	RunTimeInstruction()
	{
		this.isBreak = new SimpleBooleanProperty(false);
		this.stage = new SimpleStringProperty("");
		this.lineNumber = new SimpleIntegerProperty(0);
		this.lineLabel = new SimpleStringProperty("");
		// The target line is -1 in every constructor until setTargetLineNumber changes it.
		this.targetLineNumber = new SimpleIntegerProperty(-1);
		this.stalling = new SimpleBooleanProperty(false);
	}

	// 1-arg constructor takes just the line number
	RunTimeInstruction(int lineNum)
	{
		this.isBreak = new SimpleBooleanProperty(false);
		this.stage = new SimpleStringProperty("");
		this.lineNumber = new SimpleIntegerProperty(lineNum);
		this.lineLabel = new SimpleStringProperty("");
		this.targetLineNumber = new SimpleIntegerProperty(-1);
		this.stalling = new SimpleBooleanProperty(false);
	}

	// 2-arg constructor takes line number and stalling flag
	RunTimeInstruction(int lineNum, boolean stalling)
	{
		this.isBreak = new SimpleBooleanProperty(false);
		this.stage = new SimpleStringProperty("");
		this.lineNumber = new SimpleIntegerProperty(lineNum);
		this.lineLabel = new SimpleStringProperty("");
		this.targetLineNumber = new SimpleIntegerProperty(-1);
		this.stalling = new SimpleBooleanProperty(stalling);
	}
	RunTimeInstruction(int lineNum, String stage, boolean stalling)
	{
		this.isBreak = new SimpleBooleanProperty(false);
		this.stage = new SimpleStringProperty(stage);
		this.lineNumber = new SimpleIntegerProperty(lineNum);
		this.lineLabel = new SimpleStringProperty("");
		this.targetLineNumber = new SimpleIntegerProperty(-1);
		this.stalling = new SimpleBooleanProperty(stalling);
	}
	
	// mutators
	public void setBreakpoint()
	{
		isBreak.set(true);
	}
	
	public void clearBreakpoint()
	{
		isBreak.set(false);
	}

	public void setStage(String s)
	{
		stage.set(s);
	}

	public void setLineNumber(int num)
	{
		lineNumber.set(num);
	}

	public void setLineLabel(String l)
	{
		lineLabel.set(l);
	}

	public void setTargetLineNumber(int num)
	{
		targetLineNumber.set(num);
	}

	public void setStalling(boolean b)
	{
		stalling.set(b);
	}

	// accessors
	public boolean isBreakpoint()
	{
		return isBreak.get();
	}

	public String getStage()
	{
		return stage.get();
	}
	
	public int getLineNumber()
	{
		return lineNumber.get();
	}

	public String getLineLabel()
	{
		return lineLabel.get();
	}

	public int getTargetLineNumber()
	{
		return targetLineNumber.get();
	}

	public boolean isStalling()
	{
		return stalling.get();
	}

	// Property getters
	public BooleanProperty isBreakProperty()
	{
		// Each property getter returns the field itself, so listeners and bindings see later set
		// calls.
		return isBreak;
	}
	
	public StringProperty stageProperty()
	{
		return stage;
	}
	
	public IntegerProperty lineNumberProperty()
	{
		return lineNumber;
	}

	public StringProperty lineLabelProperty()
	{
		return lineLabel;
	}

	public IntegerProperty targetLineNumberProperty()
	{
		return targetLineNumber;
	}

	public BooleanProperty stallingProperty()
	{
		return stalling;
	}

	public String toString()
	{
		return String.format("%c [%03d]  %12s ",
						(this.isBreakpoint() ? 'T' : 'F'),
						this.getLineNumber(), 
						this.getLineLabel()) 
					+ super.toString()+
					String.format(" %3d", this.getTargetLineNumber());
	}
}
