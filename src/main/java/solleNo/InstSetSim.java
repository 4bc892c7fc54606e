/*
 * Builds a JavaFX window for an instruction set simulator and routes every menu and combo-box
 * action to one shared static LEGv8P instance, lp. The window holds a console log, a data table
 * and a program table. Each table is bound to an observable list that the handlers rebuild from lp
 * after any action that can change machine state. The data list always holds register rows, then
 * the selected data-memory window, then the selected stack window. The static PIPELINED flag picks
 * how step and run execute. The two display start locations choose which memory windows are shown
 * and dumped. Console text builds up in log, and Save Output writes all of it to a file.
 */
package solleNo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Optional;

import javafx.application.Application;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

/**
 * Simulator UI Application
 * 
 */
public class InstSetSim extends Application {
	/**
	 * Window title set at the start of start().
	 */
	private static final String APP_TITLE = "LEGv8 Instruction Set Simulator (JavaFX Version 0.71 - Updated May 27, 2019)";
	/**
	 * First text in the console, followed by a blank line and the prompt.
	 */
	private static final String COPYRIGHT = "Copyright (c) Alex Sample, Example Institute. All rights reserved."; 
	/**
	 * Base stylesheet, added to the scene in start() before anything else.
	 */
	private static final String CSS_STYLE_SHEET = "solleNo/solleNo.css";
	/**
	 * Added on top of the base sheet when Dark is chosen, and removed again by Light.
	 */
	private static final String CSS_STYLE_SHEET_DARKMODE = "solleNo/darkTheme.css";
	/**
	 * Style class the data-table cell factory puts on the PC label cell and on non-zero value
	 * cells.
	 */
	private static final String CSS_STYLE_HIGHLIGHTED_TEXT = "highlightedText";
	/**
	 * Style class the program-table row factory puts on the row whose line number equals lp's PC.
	 */
	private static final String CSS_STYLE_HIGHLIGHTED_ROW = "highlightedRow";
	/**
	 * Style class for the section header labels in the data table's Address column.
	 */
	private static final String CSS_STYLE_HIGHLIGHTED_COL = "highlightedCol";
	/**
	 * Style class for program rows whose getOp() returns 1; it takes priority over the PC
	 * highlight.
	 */
	private static final String CSS_STYLE_WARNING = "warningText";
	
	/**
	 * Console separators: every log entry ends with a blank line (dnewline) and then the prompt.
	 */
	private static final String newline = "\n";
	private static final String dnewline = "\n\n";
	/**
	 * Also used as the prefix for the combo-box trace lines printed to standard output.
	 */
	private static final String prompt = "> ";
	
	// Start addresses for the data memory and stack views
	private static final ObservableList<String> dmViewStart =
			FXCollections.observableArrayList("0x00000", "0x00400", "0x00800", "0x00C00", "0x01000", "0x01400", "0x01800", "0x01C00",
					 						"0x02000", "0x02400", "0x02800", "0x02C00", "0x03000", "0x03400", "0x03800", "0x03C00",
					 						"0x04000", "0x04400", "0x04800", "0x04C00", "0x05000", "0x05400", "0x05800", "0x05C00",
					 						"0x06000", "0x06400", "0x06800", "0x06C00", "0x07000", "0x07400", "0x07800", "0x07C00",
					 						"0x08000", "0x08400", "0x08800", "0x08C00", "0x09000", "0x09400", "0x09800", "0x09C00",
					 						"0x0A000", "0x0A400", "0x0A800", "0x0AC00", "0x0B000", "0x0B400", "0x0B800", "0x0BC00",
					 						"0x0C000", "0x0C400", "0x0C800", "0x0CC00", "0x0D000", "0x0D400", "0x0D800", "0x0DC00",
					 						"0x0E000", "0x0E400", "0x0E800", "0x0EC00", "0x0F000", "0x0F400", "0x0F800", "0x0FC00",
					 						"0x10000", "0x10400", "0x10800", "0x10C00", "0x11000", "0x11400", "0x11800", "0x11C00",
					 						"0x12000", "0x12400", "0x12800", "0x12C00", "0x13000", "0x13400", "0x13800", "0x13C00",
					 						"0x14000", "0x14400", "0x14800", "0x14C00", "0x15000", "0x15400", "0x15800", "0x15C00",
					 						"0x16000", "0x16400", "0x16800", "0x16C00", "0x17000", "0x17400", "0x17800", "0x17C00",
					 						"0x18000", "0x18400", "0x18800", "0x18C00", "0x19000", "0x19400", "0x19800", "0x19C00",
					 						"0x1A000", "0x1A400", "0x1A800", "0x1AC00", "0x1B000", "0x1B400", "0x1B800", "0x1BC00",
					 						"0x1C000", "0x1C400", "0x1C800", "0x1CC00", "0x1D000", "0x1D400", "0x1D800", "0x1DC00",
					 						"0x1E000", "0x1E400", "0x1E800", "0x1EC00", "0x1F000", "0x1F400", "0x1F800", "0x1FC00",
					 						"0x20000", "0x20400", "0x20800", "0x20C00", "0x21000", "0x21400", "0x21800", "0x21C00",
					 						"0x22000", "0x22400", "0x22800", "0x22C00", "0x23000", "0x23400", "0x23800", "0x23C00",
					 						"0x24000", "0x24400", "0x24800", "0x24C00", "0x25000", "0x25400", "0x25800", "0x25C00",
					 						"0x26000", "0x26400", "0x26800", "0x26C00", "0x27000", "0x27400", "0x27800", "0x27C00",
					 						"0x28000", "0x28400", "0x28800", "0x28C00", "0x29000", "0x29400", "0x29800", "0x29C00",
					 						"0x2A000", "0x2A400", "0x2A800", "0x2AC00", "0x2B000", "0x2B400", "0x2B800", "0x2BC00",
					 						"0x2C000", "0x2C400", "0x2C800", "0x2CC00", "0x2D000", "0x2D400", "0x2D800", "0x2DC00",
					 						"0x2E000", "0x2E400", "0x2E800", "0x2EC00", "0x2F000", "0x2F400", "0x2F800", "0x2FC00");
	/**
	 * Stack view start addresses begin at 0x3FFF8 and step down by 0x400; there are 32 entries,
	 * ending at 0x383F8. The data list above steps up by 0x400 from 0x00000 to 0x2FC00, which is
	 * 192 entries. Both lists are parsed the same way by their combo listeners.
	 */
	private static final ObservableList<String> stViewStart =
			FXCollections.observableArrayList("0x3FFF8", "0x3FBF8", "0x3F7F8", "0x3F3F8", "0x3EFF8", "0x3EBF8", "0x3E7F8", "0x3E3F8",
											  "0x3DFF8", "0x3DBF8", "0x3D7F8", "0x3D3F8", "0x3CFF8", 
											  "0x3CBF8", "0x3C7F8", "0x3C3F8", "0x3BFF8", "0x3BBF8", "0x3B7F8", "0x3B3F8", "0x3AFF8",
											  "0x3ABF8", "0x3A7F8", "0x3A3F8", "0x39FF8", "0x39BF8", "0x397F8", "0x393F8", "0x38FF8",
											  "0x38BF8", "0x387F8", "0x383F8");
	
	/**
	 * Backing list of progMemTable. It is rebuilt from lp after each program-changing action and
	 * can hold inserted NOP rows, so a row index is not always the program line number.
	 */
	private final ObservableList<RunTimeInstruction> rtInstructions = FXCollections.observableArrayList(); // Program view instruction list 
	/**
	 * Backing list of dataMemTable. Handlers always clear it and refill it in the same order:
	 * registers, data window, stack window.
	 */
	private final ObservableList<DataMemVector> dataMemMatrix = FXCollections.observableArrayList(); // Data memory view data list 
	/**
	 * Raw-typed table whose columns read DataMemVector properties through PropertyValueFactory.
	 */
	private final TableView dataMemTable = new TableView(); // Data memory view table
	/**
	 * Raw-typed table whose columns read RunTimeInstruction properties. Its rows are restyled by
	 * the row factory set in start().
	 */
	private final TableView progMemTable = new TableView(); // Program memory view table
	/**
	 * Read-only console. Every handler appends to it, and saveOutput writes its full text.
	 */
	private final TextArea log = new TextArea(); // Console output
	/**
	 * Text and colour are switched by singleCycleMode and pipeliningMode. The initial text and the
	 * green set in start() match the default PIPELINED value of false.
	 */
	private final Label cycleAccuracyLabel = new Label("Single Cycle"); // Cycle accuracy indicator
	
	/**
	 * Passed to lp.step and lp.run. Only the two mode handlers change it, and both also reset lp's
	 * PC.
	 */
	protected static boolean PIPELINED = false; // Cycle accuracy flag
	
	// Default Data memory/Stack view display start location
	private static int dmDisplayStartLocation = 0x0;
	/**
	 * Equals the first stViewStart entry, 0x3FFF8, the default stack window selected in start().
	 */
	private static int stDisplayStartLocation = 0x3FFF8;
	
	// LEGv8P instance 
	private static LEGv8P lp = new LEGv8P();

	/**
	 * Builds the whole window. It creates the menus and handlers, the view-start combos, the
	 * console, and both tables with their cell, row and value factories. The split panes lay these
	 * out before the stage is shown. The data list is filled once before the data table is bound
	 * to it, so the first frame already shows registers, memory and stack.
	 */
	@Override
	public void start(Stage primaryStage) {
		// Window Title
		primaryStage.setTitle(APP_TITLE);
		
		// Root panel
		BorderPane root = new BorderPane();
		
		// Main application window
		Scene scene = new Scene(root, 1280, 800);
		// The base sheet is added first, so the dark sheet, when appended later, comes after it in
		// the scene's stylesheet list.
		scene.getStylesheets().add(CSS_STYLE_SHEET);
		
		// Menu
		MenuBar menubar = new MenuBar();
		// Every menu item is a RadioMenuItem in this one group, so only the most recently chosen
		// item shows as selected.
		ToggleGroup group = new ToggleGroup();
		Menu fileMenu = new Menu("File");
		Menu executeMenu = new Menu("Execute");
		Menu viewMenu = new Menu("View");
		Menu resetMenu = new Menu("Reset Registers and Memory");
		Menu themeMenu = new Menu("Background Theme");

		// File menu items
		RadioMenuItem loadProg = new RadioMenuItem("Load Program");
		RadioMenuItem loadData = new RadioMenuItem("Load Data");
		RadioMenuItem saveOutput = new RadioMenuItem("Save Output");
		RadioMenuItem quit = new RadioMenuItem("Quit");
		// Alt+Q quits, Alt+S steps, Alt+R runs and Alt+C clears everything.
		quit.setAccelerator(new KeyCodeCombination(KeyCode.Q, KeyCombination.ALT_DOWN));
		loadProg.setToggleGroup(group);
		loadData.setToggleGroup(group);
		saveOutput.setToggleGroup(group);
		quit.setToggleGroup(group);
		// The stage is passed on so the file dialog is owned by the main window.
		loadProg.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				loadProg(primaryStage);
			}
		});
		loadData.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				loadData(primaryStage);
			}
		});
		saveOutput.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				saveOutput(primaryStage);
			}
		});
		quit.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				quit();
			}
		});
		fileMenu.getItems().addAll(loadProg, loadData, saveOutput, quit);
		
		// Execute menu items
		RadioMenuItem step = new RadioMenuItem("Step");
		step.setAccelerator(new KeyCodeCombination(KeyCode.S, KeyCombination.ALT_DOWN));
		RadioMenuItem run = new RadioMenuItem("Run");
		run.setAccelerator(new KeyCodeCombination(KeyCode.R, KeyCombination.ALT_DOWN));
		RadioMenuItem singleCycle = new RadioMenuItem("Single Cycle Mode");
		RadioMenuItem pipelining = new RadioMenuItem("Pipelining Mode");
		RadioMenuItem resetPC = new RadioMenuItem("Reset PC");
		step.setToggleGroup(group);
		run.setToggleGroup(group);
		SeparatorMenuItem separator = new SeparatorMenuItem();
		singleCycle.setToggleGroup(group);
		pipelining.setToggleGroup(group);
		resetPC.setToggleGroup(group);
		// After one step, refreshes both tables from lp. The replacement pass runs before the NOP
		// inserts because the replacement indices refer to the unshifted list. Each NOP insert
		// then pushes every later row down by one.
		step.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// step() catches its own exceptions, so the views below are rebuilt even when the
				// step fails.
				step();
				dataMemMatrix.clear();
				dataMemMatrix.addAll(lp.getRegFileAsObservableList());
				dataMemMatrix.addAll(lp.getDataMemAsObservableList(dmDisplayStartLocation));
				dataMemMatrix.addAll(lp.getStackAsObservableList(stDisplayStartLocation));
				rtInstructions.clear();
				for (int i = 0; i < lp.getLinecount(); i++) {
					rtInstructions.add(lp.getInstructionAt(i));
				}
				for (Integer i : lp.getInstToReplaceList()) {
					// Each replaced entry is rebuilt from its index and that instruction's current
					// stage.
					RunTimeInstruction rti = new RunTimeInstruction(i.intValue(), lp.getInstructionAt(i.intValue()).getStage(), false);
					rtInstructions.set(i, rti);
				}
				for (Integer i : lp.getNopToAddList()) {
					rtInstructions.add(i.intValue(), new RunTimeInstruction(i.intValue()));
				}
				// The PC row sits lower in the table by one row for each inserted NOP. The scroll
				// leaves five rows above it. Example: PC 12 with 2 NOPs gives index 14, so the
				// table scrolls to row 9. PC 3 with no NOPs gives 3, which is below 5, so it
				// scrolls to row 0.
				int index = lp.pcProperty().get() + lp.getNopToAddList().size();
				progMemTable.scrollTo((index < 5) ? 0 : index - 5);
			}
		});
		// Same refresh as Step, except that replaced entries use the one-argument
		// RunTimeInstruction constructor, the same one used for NOP rows.
		run.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				run();
				dataMemMatrix.clear();
				dataMemMatrix.addAll(lp.getRegFileAsObservableList());
				dataMemMatrix.addAll(lp.getDataMemAsObservableList(dmDisplayStartLocation));
				dataMemMatrix.addAll(lp.getStackAsObservableList(stDisplayStartLocation));
				
				rtInstructions.clear();
				for (int i = 0; i < lp.getLinecount(); i++) {
					rtInstructions.add(lp.getInstructionAt(i));
				}
				for (Integer i : lp.getInstToReplaceList()) {
					rtInstructions.set(i, new RunTimeInstruction(i.intValue()));
				}
				for (Integer i : lp.getNopToAddList()) {
					rtInstructions.add(i.intValue(), new RunTimeInstruction(i.intValue()));
				}
				int index = lp.pcProperty().get() + lp.getNopToAddList().size();
				progMemTable.scrollTo((index < 5) ? 0 : index - 5);
			}
		});
		// Switching mode resets lp's PC. The program list is reloaded plainly, without replacement
		// or NOP rows. The data view is not rebuilt here.
		singleCycle.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				singleCycleMode();
				rtInstructions.clear();
				for (int i = 0; i < lp.getLinecount(); i++) {
					rtInstructions.add(lp.getInstructionAt(i));
				}
				progMemTable.scrollTo(0);
			}
		});
		pipelining.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				pipeliningMode();
				rtInstructions.clear();
				for (int i = 0; i < lp.getLinecount(); i++) {
					rtInstructions.add(lp.getInstructionAt(i));
				}
				progMemTable.scrollTo(0);
			}
		});	
		// Reset PC also resets lp's output, so both tables are refreshed and the program view
		// scrolls back to the top.
		resetPC.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				resetPC();
				dataMemMatrix.clear();
				dataMemMatrix.addAll(lp.getRegFileAsObservableList());
				dataMemMatrix.addAll(lp.getDataMemAsObservableList(dmDisplayStartLocation));
				dataMemMatrix.addAll(lp.getStackAsObservableList(stDisplayStartLocation));
				rtInstructions.clear();
				for (int i = 0; i < lp.getLinecount(); i++) {
					rtInstructions.add(lp.getInstructionAt(i));
				}
				progMemTable.scrollTo(0);
			}
		});
		executeMenu.getItems().addAll(step, run, separator, singleCycle, pipelining, resetPC);

		// View menu items
		RadioMenuItem dumpPM = new RadioMenuItem("Dump Program Memory on Console");
		RadioMenuItem dumpRegDM = new RadioMenuItem("Dump Registers and Data Memory on Console");
		dumpPM.setToggleGroup(group);
		dumpRegDM.setToggleGroup(group);
		dumpPM.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				dumpPM();
			}
		});	
		dumpRegDM.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				dumpRegDM();
			}
		});	
		viewMenu.getItems().addAll(dumpPM, dumpRegDM);

		// Reset Registers/Memory menu items
		RadioMenuItem clearPM = new RadioMenuItem("Clear Program Memory");
		RadioMenuItem resetRF = new RadioMenuItem("Reset Registers and Flags");
		RadioMenuItem clearDM = new RadioMenuItem("Clear Data Memory and Stack");
		RadioMenuItem clearAll = new RadioMenuItem("Clear All");
		clearAll.setAccelerator(new KeyCodeCombination(KeyCode.C, KeyCombination.ALT_DOWN));
		clearPM.setToggleGroup(group);
		resetRF.setToggleGroup(group);
		clearDM.setToggleGroup(group);
		SeparatorMenuItem separator1 = new SeparatorMenuItem();
		clearAll.setToggleGroup(group);
		// clearPM() empties rtInstructions itself. The data table does not show program memory, so
		// it is left alone.
		clearPM.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				clearPM();
			}
		});	
		resetRF.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				resetRF();
				dataMemMatrix.clear();
				dataMemMatrix.addAll(lp.getRegFileAsObservableList());
				dataMemMatrix.addAll(lp.getDataMemAsObservableList(dmDisplayStartLocation));
				dataMemMatrix.addAll(lp.getStackAsObservableList(stDisplayStartLocation));
			}
		});	
		clearDM.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				clearDM();
				dataMemMatrix.clear();
				dataMemMatrix.addAll(lp.getRegFileAsObservableList());
				dataMemMatrix.addAll(lp.getDataMemAsObservableList(dmDisplayStartLocation));
				dataMemMatrix.addAll(lp.getStackAsObservableList(stDisplayStartLocation));
			}
		});	
		// Runs the three resets in order, each logging its own line. The data view is rebuilt once
		// at the end.
		clearAll.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				clearPM();
				resetRF();
				clearDM();
				dataMemMatrix.clear();
				dataMemMatrix.addAll(lp.getRegFileAsObservableList());
				dataMemMatrix.addAll(lp.getDataMemAsObservableList(dmDisplayStartLocation));
				dataMemMatrix.addAll(lp.getStackAsObservableList(stDisplayStartLocation));
			}
		});	
		resetMenu.getItems().addAll(clearPM, resetRF, clearDM, separator1, clearAll);

		// Theme menu items
		RadioMenuItem dark = new RadioMenuItem("Dark");
		RadioMenuItem light = new RadioMenuItem("Light");
		dark.setToggleGroup(group);
		light.setToggleGroup(group);
		dark.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Each Dark choice appends another copy of the dark sheet.
				scene.getStylesheets().add(CSS_STYLE_SHEET_DARKMODE);
			}
		});	
		light.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// removeAll drops every copy of the dark sheet, so one Light choice undoes any
				// number of Dark choices.
				scene.getStylesheets().removeAll(CSS_STYLE_SHEET_DARKMODE);
			}
		});	
		themeMenu.getItems().addAll(dark, light);
		
		menubar.getMenus().addAll(fileMenu, executeMenu, viewMenu, resetMenu, themeMenu);
		
		// Grows to fill free width, which pushes controlView to the right edge of the menu row.
		Region spacer = new Region();
		HBox.setHgrow(spacer, Priority.ALWAYS);

		// Data view control
		Label dmLabel = new Label("Data");
		ComboBox dmCombo = new ComboBox(dmViewStart);
		// The initial selection is made before the listener is attached, so it does not trigger a
		// refresh or a trace line.
		dmCombo.getSelectionModel().select(0);
		dmCombo.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> ov, String t, String t1) {
				// Drops the "0x" prefix and parses the rest as hex. Example: "0x00400" becomes
				// "00400", which is 1024. Registers and stack are refilled too because the list is
				// rebuilt whole.
				dmDisplayStartLocation = Integer.parseInt(t1.substring(2), 16);
				// Trace goes to standard output, not to the console log, so it is not included by
				// Save Output.
				System.out.println(prompt + "Data ComboBox: " + t + " --> " + String.format("%05x", dmDisplayStartLocation));
				dataMemMatrix.clear();
				dataMemMatrix.addAll(lp.getRegFileAsObservableList());
				dataMemMatrix.addAll(lp.getDataMemAsObservableList(dmDisplayStartLocation));
				dataMemMatrix.addAll(lp.getStackAsObservableList(stDisplayStartLocation));
			}
		});	
		HBox dmBox = new HBox(dmLabel, dmCombo);
		dmBox.setAlignment(Pos.CENTER_RIGHT);
		dmBox.setSpacing(5);

		// Stack view control
		Label stLabel = new Label("Stack");
		ComboBox stCombo = new ComboBox(stViewStart);
		stCombo.getSelectionModel().select(0);
		stCombo.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> ov, String t, String t1) {
				// Same parsing as the data combo. Example: "0x3FBF8" becomes 0x3FBF8, which is
				// 261112.
				stDisplayStartLocation = Integer.parseInt(t1.substring(2), 16);
				System.out.println(prompt + "Stack ComboBox: " + t + " --> " + String.format("%05x", stDisplayStartLocation));
				dataMemMatrix.clear();
				dataMemMatrix.addAll(lp.getRegFileAsObservableList());
				dataMemMatrix.addAll(lp.getDataMemAsObservableList(dmDisplayStartLocation));
				dataMemMatrix.addAll(lp.getStackAsObservableList(stDisplayStartLocation));
			}
		});	
		HBox stBox = new HBox(stLabel, stCombo);
		stBox.setAlignment(Pos.CENTER_RIGHT);
		stBox.setSpacing(5);
		
		HBox controlView = new HBox(cycleAccuracyLabel, dmBox, stBox);
		controlView.setSpacing(20);
		controlView.setPadding(new Insets(0, 20, 0, 0));
		controlView.setAlignment(Pos.CENTER_RIGHT);
		cycleAccuracyLabel.setStyle("-fx-text-fill: limeGreen");
		
		HBox menuPanel = new HBox(menubar, spacer, controlView);

		// Console log
		log.setEditable(false);
		ScrollPane logPanel = new ScrollPane(log);
		// Binding the text area to the scroll pane's size makes the log fill the pane as the split
		// divider moves.
		log.prefWidthProperty().bind(logPanel.widthProperty());
		log.prefHeightProperty().bind(logPanel.heightProperty());
		logPanel.setPadding(new Insets(5, 5, 5, 5));
	
		// Show copyright and prompt
		log.setText(COPYRIGHT + dnewline + prompt);

		// Initial fill; later refreshes first clear the list and then repeat these three calls.
		dataMemMatrix.addAll(lp.getRegFileAsObservableList());
		dataMemMatrix.addAll(lp.getDataMemAsObservableList(dmDisplayStartLocation));
		dataMemMatrix.addAll(lp.getStackAsObservableList(stDisplayStartLocation));
		
		// Data memory table
		TableColumn label = new TableColumn("Address");
		// Each value column is one 64-bit word. The second header number is the column index times
		// 8 in hex. Example: column +5 covers byte offset 5 × 8 = 40 = 0x28.
		TableColumn d0 = new TableColumn("+0/+00");
		TableColumn d1 = new TableColumn("+1/+08");
		TableColumn d2 = new TableColumn("+2/+10");
		TableColumn d3 = new TableColumn("+3/+18");
		TableColumn d4 = new TableColumn("+4/+20");
		TableColumn d5 = new TableColumn("+5/+28");
		TableColumn d6 = new TableColumn("+6/+30");
		TableColumn d7 = new TableColumn("+7/+38");
		dataMemTable.getColumns().addAll(label, d0, d1, d2, d3, d4, d5, d6, d7);
		
		// PropertyValueFactory finds the label and element0 to element7 properties of
		// DataMemVector by name through reflection.
		label.setCellValueFactory(new PropertyValueFactory<DataMemVector, String>("label"));
		d0.setCellValueFactory(new PropertyValueFactory<DataMemVector, String>("element0"));
		d1.setCellValueFactory(new PropertyValueFactory<DataMemVector, String>("element1"));
		d2.setCellValueFactory(new PropertyValueFactory<DataMemVector, String>("element2"));
		d3.setCellValueFactory(new PropertyValueFactory<DataMemVector, String>("element3"));
		d4.setCellValueFactory(new PropertyValueFactory<DataMemVector, String>("element4"));
		d5.setCellValueFactory(new PropertyValueFactory<DataMemVector, String>("element5"));
		d6.setCellValueFactory(new PropertyValueFactory<DataMemVector, String>("element6"));
		d7.setCellValueFactory(new PropertyValueFactory<DataMemVector, String>("element7"));
		
		final ObservableList<TableColumn> columns = dataMemTable.getColumns();
		final int colCount = columns.size();		
		// The same cell factory goes on all nine columns. Inside it, comparing param with the
		// label column separates the Address column from the value columns.
		for (int col = 0; col < colCount; col++)
			columns.get(col).setCellFactory(
					 new Callback<TableColumn<DataMemVector, String>, TableCell<DataMemVector, String>>() {
					@Override
					public TableCell<DataMemVector, String> call(TableColumn<DataMemVector, String> param) {
				        TableCell<DataMemVector, String> cell = new TableCell<DataMemVector, String>() {
				            @Override
				            protected void updateItem(String item, boolean empty) {
				                // Cells are reused while scrolling, so each branch below removes
				                // the classes it does not want. Without that, a recycled cell
				                // would keep an earlier highlight.
				                super.updateItem(item, empty);
				                if (!empty) {
				                    setText(item);
				                    if (param == label) {
				                    	// Section headers and the PC row get their own styles
				                    	if (item.contains("Registers") || item.contains("Data")|| item.contains("Stack")) {
				                    		getStyleClass().removeAll(CSS_STYLE_HIGHLIGHTED_TEXT);
				                    		if (!getStyleClass().contains(CSS_STYLE_HIGHLIGHTED_COL))
				                    			getStyleClass().add(CSS_STYLE_HIGHLIGHTED_COL);
				                    	} else if (item.contains("PC")) {
				                    		getStyleClass().removeAll(CSS_STYLE_HIGHLIGHTED_COL);
											if (!getStyleClass().contains(CSS_STYLE_HIGHLIGHTED_TEXT))
												getStyleClass().add(CSS_STYLE_HIGHLIGHTED_TEXT);
				                    	} else {
					                    	getStyleClass().removeAll(CSS_STYLE_HIGHLIGHTED_COL, CSS_STYLE_HIGHLIGHTED_TEXT);
				                    	}
				                    } else {
				                    	// Highlight non-zero values
				                    	if (item.equals(String.format(" %016x", 0))) {
				                    		getStyleClass().removeAll(CSS_STYLE_HIGHLIGHTED_TEXT);
				                    	} else {
											if (!getStyleClass().contains(CSS_STYLE_HIGHLIGHTED_TEXT))
												getStyleClass().add(CSS_STYLE_HIGHLIGHTED_TEXT);
				                    	}
				                    }
				                }
				            }
				        };
				        return cell;
				    }
				}
			);
		
		dataMemTable.setItems(dataMemMatrix);
		// A null selection model turns off row selection, so clicks do not add a selection
		// highlight over the styled cells.
		dataMemTable.setSelectionModel(null);
		
		ScrollPane dmPanel = new ScrollPane(dataMemTable);
		dataMemTable.prefWidthProperty().bind(dmPanel.widthProperty());
		dataMemTable.prefHeightProperty().bind(dmPanel.heightProperty());
		// The constrained resize policy shares the table width among the columns instead of adding
		// a horizontal scroll bar.
		dataMemTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		
		// Program memory table
		TableColumn bp = new TableColumn("BP");
		TableColumn stage = new TableColumn("Stage");
		TableColumn line = new TableColumn("Line");
		TableColumn lineLabel = new TableColumn("Label");
		TableColumn opc = new TableColumn("Opcode");
		TableColumn opx = new TableColumn("Opx");
		TableColumn rC = new TableColumn("Rd/Rt");
		TableColumn rA = new TableColumn("Rn");
		TableColumn rB = new TableColumn("Rm");
		TableColumn off = new TableColumn("Imm/Offset");
		TableColumn shamt = new TableColumn("Shamt");
		TableColumn target = new TableColumn("Target");
		progMemTable.getColumns().addAll(bp, stage, line, lineLabel, opc, opx, rC, rA, rB, off, shamt, target);
		stage.setStyle("-fx-alignment: CENTER;");
		opx.setStyle("-fx-alignment: CENTER-RIGHT;");
		rC.setStyle("-fx-alignment: CENTER-RIGHT;");
		rA.setStyle("-fx-alignment: CENTER-RIGHT;");
		rB.setStyle("-fx-alignment: CENTER-RIGHT;");
		off.setStyle("-fx-alignment: CENTER-RIGHT;");
		shamt.setStyle("-fx-alignment: CENTER-RIGHT;");
		
		// The callback gets a table row index and returns a new property seeded from that row's
		// breakpoint state. The check box edits this property, and the listener passes each change
		// on to lp. The index is only meaningful for the current contents of rtInstructions.
		bp.setCellFactory(CheckBoxTableCell.forTableColumn(new Callback<Integer, ObservableValue<Boolean>>() {
			@Override 
			public ObservableValue<Boolean> call(final Integer index) { 
				BooleanProperty prop = new SimpleBooleanProperty(rtInstructions.get(index).isBreakpoint()); 
				prop.addListener(new ChangeListener<Boolean>() { 
					@Override 
					public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) { 
						try {
							// NOP rows shift the table row index away from the program line, so
							// the breakpoint goes on the line that the row shows.
							int lineNumber = rtInstructions.get(index).getLineNumber();
							if (newValue)
								lp.addBreakpoint(lineNumber);
							else
								lp.clearBreakpoint(lineNumber);
							// Confirms the change in the console using the program line number,
							// not the row index.
							log.appendText((newValue ? "Set" : "Clear") + " Breakpoint @ Line " + lineNumber + dnewline + prompt);
						} catch (ProgramMemoryOutOfRangeException e) {
							// An out-of-range line is logged after a single newline, with no
							// prompt following it.
							log.appendText(e.toString() + newline);
						}
					}
				}); 
				return prop;
			} 
		}));
		
		bp.setCellValueFactory(new PropertyValueFactory<RunTimeInstruction, Boolean>("isBreak"));
		stage.setCellValueFactory(new PropertyValueFactory<RunTimeInstruction, String>("stage"));
		line.setCellValueFactory(new PropertyValueFactory<RunTimeInstruction, Integer>("lineNumber"));
		lineLabel.setCellValueFactory(new PropertyValueFactory<RunTimeInstruction, String>("lineLabel"));
		opc.setCellValueFactory(new PropertyValueFactory<RunTimeInstruction, String>("opcode"));
		opx.setCellValueFactory(new PropertyValueFactory<RunTimeInstruction, String>("opx"));
		rC.setCellValueFactory(new PropertyValueFactory<RunTimeInstruction, Integer>("rC"));
		rA.setCellValueFactory(new PropertyValueFactory<RunTimeInstruction, Integer>("rA"));
		rB.setCellValueFactory(new PropertyValueFactory<RunTimeInstruction, Integer>("rB"));
		off.setCellValueFactory(new PropertyValueFactory<RunTimeInstruction, Integer>("offset"));
		shamt.setCellValueFactory(new PropertyValueFactory<RunTimeInstruction, Integer>("shamt"));
		target.setCellValueFactory(new PropertyValueFactory<RunTimeInstruction, String>("target"));
		
		progMemTable.setItems(rtInstructions);
		// A CheckBoxTableCell only accepts clicks when its table is editable.
		progMemTable.setEditable(true);
		progMemTable.setSelectionModel(null);
		
		// Each row's style is worked out when the row is redrawn, which happens, for example,
		// after the backing list is rebuilt. The PC binding is created and read on the spot, not
		// kept, so a PC change alone does not restyle rows.
		progMemTable.setRowFactory(new Callback<TableView<RunTimeInstruction>, TableRow<RunTimeInstruction>>() {
			@Override
			public TableRow<RunTimeInstruction> call(TableView<RunTimeInstruction> param) {
		        TableRow<RunTimeInstruction> rtInst = new TableRow<RunTimeInstruction>() {
		            @Override
		            protected void updateItem(RunTimeInstruction instr, boolean empty) {
		                super.updateItem(instr, empty);
		                if (!empty) {
		                    BooleanBinding pcBinding = lp.pcProperty().isEqualTo(instr.getLineNumber());
		                    // The operation-1 test comes first, so such a row keeps the warning
		                    // style even when it is the PC row.
		                    if (instr.getOp() == 1) { // Rows with operation 1 use the warning style
			                    getStyleClass().remove(CSS_STYLE_HIGHLIGHTED_ROW);
								if (!getStyleClass().contains(CSS_STYLE_WARNING))
									getStyleClass().add(CSS_STYLE_WARNING);
		                    } else if (pcBinding.getValue() == true) { // PC corresponding instruction
			                    getStyleClass().remove(CSS_STYLE_WARNING);
								if (!getStyleClass().contains(CSS_STYLE_HIGHLIGHTED_ROW))
									getStyleClass().add(CSS_STYLE_HIGHLIGHTED_ROW);
		                    } else { // other instructions
		                    	getStyleClass().removeAll(CSS_STYLE_HIGHLIGHTED_ROW, CSS_STYLE_WARNING);
		                    }
		                }
		            }
		        };
		        return rtInst;
			}
		});
		
		ScrollPane ptPanel = new ScrollPane(progMemTable);
		progMemTable.prefWidthProperty().bind(ptPanel.widthProperty());
		progMemTable.prefHeightProperty().bind(ptPanel.heightProperty());
		progMemTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

		// Split windows
		SplitPane mainViewSplitVertical = new SplitPane(dmPanel, ptPanel);
		mainViewSplitVertical.setOrientation(Orientation.VERTICAL);
		mainViewSplitVertical.setDividerPositions(0.66);
		SplitPane mainViewSplitHorizontal = new SplitPane(logPanel, mainViewSplitVertical);
		mainViewSplitHorizontal.setOrientation(Orientation.HORIZONTAL);
		mainViewSplitHorizontal.setDividerPositions(0.13);
		
		// Add top-level panels
		root.setTop(menuPanel);
		root.setCenter(mainViewSplitHorizontal);
		
		// Show Simulator GUI
		primaryStage.setScene(scene);
		primaryStage.show();
	}
	
	// Handle File | Load Program menu item
	private void loadProg(Stage primaryStage) {
		// showOpenDialog returns null when the dialog is cancelled, which is handled by the else
		// branch.
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Open Program File");
		File file = fileChooser.showOpenDialog(primaryStage);
		if (file != null) {
			log.appendText("Load Program " + file.getName() + dnewline);
			try {
				// lp.loadProg returns report text. If it throws, the catch blocks below log the
				// error and rtInstructions keeps its earlier rows, because it is cleared only
				// after a successful load.
				log.appendText(lp.loadProg(file.getAbsolutePath()));
				log.appendText("\n> Display Program Memory" + dnewline);
				rtInstructions.clear();
				for (int line = 0; line < lp.getLinecount(); line++) {
					// Each line is both echoed to the console and added as a table row, so the two
					// listings match.
					log.appendText(lp.getInstructionAt(line) + "\n");
					rtInstructions.add(lp.getInstructionAt(line));
				}
				log.appendText(newline + prompt);
			} catch (IOException ex) {
				log.appendText("  Cannot open source file " + file.getName() + dnewline + prompt);
			} catch (DuplicateLabelException e) {
				log.appendText(e.toString() + dnewline + prompt);
			} catch (ProgramMemoryOutOfRangeException ex) {
				log.appendText(ex.toString() + dnewline + prompt);
			} catch (IllegalOpcodeException ex) {
				log.appendText(ex.toString() + dnewline + prompt);
			} catch (IncorrectArgumentCountException ex) {
				log.appendText(ex.toString() + dnewline + prompt);
			} catch (InvalidRegisterException ex) {
				log.appendText(ex.toString() + dnewline + prompt);
			} catch (InvalidConstantException ex) {
				log.appendText(ex.toString() + dnewline + prompt);
			} catch (OffsetOutOfRangeException ex) {
				log.appendText(ex.toString() + dnewline + prompt);
			} catch (ShamtOutOfRangeException ex) {
				log.appendText(ex.toString() + dnewline + prompt);
			}
		} else {
			log.appendText("Open command cancelled by user." + dnewline + prompt);
		}
	}
	
	// Handle File | Load Data menu item
	private void loadData(Stage primaryStage) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Open Data File");
		File file = fileChooser.showOpenDialog(primaryStage);
		if (file != null) {
			log.appendText("Load Data " + file.getName() + dnewline);
			try {
				// lp's output is reset before loading, and the data view is rebuilt only if
				// loadData returns normally.
				lp.resetOutput();
				log.appendText(lp.loadData(file.getAbsolutePath()));
				log.appendText(newline + prompt);
				dataMemMatrix.clear();
				dataMemMatrix.addAll(lp.getRegFileAsObservableList());
				dataMemMatrix.addAll(lp.getDataMemAsObservableList(dmDisplayStartLocation));
				dataMemMatrix.addAll(lp.getStackAsObservableList(stDisplayStartLocation));
			} catch (IOException ex) {
				// An unreadable file is reported after a single newline.
				log.appendText("  Cannot open source file " + file.getName() + newline + prompt);
			} catch (DuplicateLabelException e) {
				log.appendText(e.toString() + dnewline + prompt);
			} catch (NumberFormatException ex) {
				log.appendText(ex.toString() + dnewline + prompt);
			}
		} else {
			log.appendText("Open command cancelled by user." + dnewline + prompt);
		}
	}
	
	// Handle File | Save Output menu item
	private void saveOutput(Stage primaryStage) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Save Output");
		File file = fileChooser.showSaveDialog(primaryStage);
		if (file != null) {
			log.appendText("Save Output " + file.getName() + dnewline);
			try {
				boolean overwrite = true;
				// Ask for overwrite confirmation if file exists
				if (file.exists()) {
					Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
					alert.setTitle("Save Output");
					alert.setHeaderText("File already exists");
					alert.setContentText("Overwrite?");
					Optional<ButtonType> result = alert.showAndWait();
					if (result.get() == ButtonType.OK) {
						overwrite = true;
					} else {
						overwrite = false;
					}
				} else {
					// A file that does not exist yet is created before the log is written into it.
					file.createNewFile();
				}

				if (overwrite) {
					BufferedWriter writer = new BufferedWriter(new FileWriter(file.getPath()));
					writer.write(log.getText());
					writer.close();
				}
			} catch (IOException ex) {
				log.appendText(ex.getMessage() + newline + prompt);
			}
		} else {
			log.appendText("Save command cancelled by user." + dnewline + prompt);
		}
	}
	
	// Handle File | Quit menu item
	private void quit() {
		// Ends the JVM immediately with status 0.
		System.exit(0);
	}
	
	// Handle Execute | Step menu item
	private void step() {
		try {
			log.appendText("Step" + dnewline);
			// lp.step takes the current mode flag. The text it returns is logged, then any program
			// output that lp has collected.
			log.appendText(lp.step(PIPELINED));
			String outStatement = lp.getOutput();
			if (!outStatement.isEmpty())
				log.appendText(newline + outStatement);
			log.appendText(dnewline + prompt);
		} catch (ArrayIndexOutOfBoundsException ex) {
			log.appendText(ex.toString() + dnewline + prompt);
		} catch (NonExistentTargetException ex) {
			log.appendText(ex.toString() + dnewline + prompt);
		} catch (NonExistentLabelException ex) {
			log.appendText(ex.toString() + dnewline + prompt);
		} catch (IllegalOperandsException ex) {
			log.appendText(ex.toString() + dnewline + prompt);
		} catch (MisalignedDataException ex) {
			log.appendText(ex.toString() + dnewline + prompt);
		}
	}
	
	// Handle Execute | Run menu item
	private void run() {
		try {
			log.appendText("Run" + dnewline);
			// The text returned by lp.run is not logged. Only the collected program output is
			// shown.
			lp.run(PIPELINED);
			String outStatement = lp.getOutput();
			if (!outStatement.isEmpty())
				log.appendText(newline + outStatement + newline);
			log.appendText(prompt);
		} catch (ArrayIndexOutOfBoundsException ex) {
			log.appendText(ex.toString() + dnewline + prompt);
		} catch (NonExistentTargetException ex) {
			log.appendText(ex.toString() + dnewline + prompt);
		} catch (NonExistentLabelException ex) {
			log.appendText(ex.toString() + dnewline + prompt);
		} catch (IllegalOperandsException ex) {
			log.appendText(ex.toString() + dnewline + prompt);
		} catch (MisalignedDataException ex) {
			log.appendText(ex.toString() + dnewline + prompt);
		}
	}
	
	// Handle Execute | Single Cycle Mode menu item
	private void singleCycleMode() {
		log.appendText("Single Cycle Mode" + dnewline + prompt);
		PIPELINED = false;
		cycleAccuracyLabel.setText("Single Cycle");
		cycleAccuracyLabel.setStyle("-fx-text-fill: limeGreen");
		// The PC is reset so the program restarts from the beginning under the new mode. Output is
		// not reset here, unlike in resetPC().
		lp.resetPC();
	}
	
	// Handle Execute | Pipelining Mode menu item
	private void pipeliningMode() {
		log.appendText("Pipelining Mode" + dnewline + prompt);
		PIPELINED = true;
		cycleAccuracyLabel.setText("Pipelined");
		cycleAccuracyLabel.setStyle("-fx-text-fill: darkMagenta");
		// Same steps as singleCycleMode but with the pipelined flag and label colour.
		lp.resetPC();
	}
	
	// Handle Execute | Reset PC menu item
	private void resetPC() {
		log.appendText("Reset PC" + dnewline + prompt);
		lp.resetPC();
		lp.resetOutput();
	}	
	
	// Handle View | Dump Program Memory on Console menu item
	private void dumpPM() {
		log.appendText("Display Program Memory" + dnewline);
		for (int line = 0; line < lp.getLinecount(); line++) {
			log.appendText(lp.getInstructionAt(line) + newline);
		}
		// The blank line before the prompt is added only when at least one line was printed.
		log.appendText((lp.getLinecount() == 0 ? "" : newline) + prompt);
	}

	// Handle View | Dump Registers and Data Memory on Console menu item
	private void dumpRegDM() {
		log.appendText("Display Registers" + dnewline);
		log.appendText(lp.dumpRegFile());
		log.appendText(newline + prompt);
		log.appendText("Display Data Memory" + dnewline);
		// The dumps use the current view start locations, so the console shows the same windows as
		// the data table.
		log.appendText(lp.dumpDataMem(dmDisplayStartLocation));
		log.appendText(newline + prompt);
		log.appendText("Display Stack" + dnewline);
		log.appendText(lp.dumpStack(stDisplayStartLocation));
		log.appendText(newline + prompt);
	}
	
	// Handle Reset Registers and Memory | Clear Program Memory menu item
	private void clearPM() {
		log.appendText("Clear Program Memory" + dnewline + prompt);
		// Clears both program memory and lp's output before emptying the table list. The caller
		// refreshes no other view.
		lp.resetProgMem();
		lp.resetOutput();
		rtInstructions.clear();
	}
	
	// Handle Reset Registers and Memory | Reset Registers and Flags menu item
	private void resetRF() {
		log.appendText("Reset Registers and Flags" + dnewline + prompt);
		// Resets registers and flags in lp. The caller rebuilds the data view.
		lp.resetRegFile();
		lp.resetFlags();
	}
	
	// Handle Reset Registers and Memory | Clear Data Memory and Stack menu item
	private void clearDM() {
		log.appendText("Clear Data Memory and Stack" + dnewline + prompt);
		// Resets lp's data memory. The menu label says Data Memory and Stack, and the caller
		// refreshes both windows.
		lp.resetDataMem();
	}	
	
	/**
	 * Run Simulator UI
	 * @param args  command-line arguments
	 */
	public static void main(String[] args) {
		// launch creates an instance of this Application and calls start() on the JavaFX
		// application thread.
		launch(args);
	}
}
