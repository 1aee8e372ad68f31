package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

/**
 * The SearchForm provides a convenience method of creating search forms.
 */
public class SearchForm extends HTMLComponent {

	// house keeping variables
	/**
	 * An internal representation of the <a href="Form.html">Form</a> object
	 * that is the basis of the <code>SearchForm</code>.
	 */
	private Form searchForm;

	/**
	* An internal representation of the table that wraps the actual form.
	*/
	private Table formTable;

	/**
	 * An internal representation of the table that contains the form
	 * elements.
	 */
	private Table fieldTable;

	/**
	* An internal representation of the <code>ChoiceBox</code> used to
	* provide contextual searches.
	*/
	private ChoiceBox searchContext;

	// display variables
	/**
	* An internal representation of the <code>Title</code> of the form.
	*/
	private String title = null;

	/**
	* An internal representation of the color of the tile background.
	*/
	private String titleColor;

	/**
	* An internal representation of the contextual search.
	*/
	private String choiceBoxLabel;

	/**
	* Constructor.
	*/
	public SearchForm(String name, String actionURL, String method) {
		// initialize as a component
		super(name);

		// configure the form and default data
		searchForm = new Form(name, actionURL, method);
		// Default title row colour. Setting it to null drops the row colour, because it is applied
		// only when non-null.
		titleColor = "#a0b0c0";
		fieldTable = new Table();
	}

	/**
	 * Add a <code>HiddenValue</code> to the form.
	 *
	 * @param	value  tag to add to the form
	 */
	public void add(HiddenValue value) {
		searchForm.add(value);
	}

	/**
	 * Set the label for the context choice box option.  The default is no
	 * label.
	 *
	 * @param 	s  String to display next to the context text box
	 */
	public void setChoiceBoxLabel(String s) {
		choiceBoxLabel = s;
	}

	/**
	 * Get the label for the context choice box option.  The default is no
	 * label.
	 *
	 * @return String to display next to the context text box
	 */
	public String getChoiceBoxLabel() {
		return choiceBoxLabel;
	}

	/**
	 * Add a prompt and text box to the search.
	 *
	 * @param     Prompt  The prompt to place beside the text box
	 * @param		name  A string containing the name of this search text box
	 */
	public void addSearchField(String Prompt, String name) {
		// add the search prompt and text field to the FieldTable
		fieldTable.add(Prompt);
		// Each call adds the caller's prompt, then a text box under the given name, then starts a
		// new row.
		fieldTable.add(new TextField(name));
		fieldTable.newRow();
		// need to re-compute the array of objects before we display
	}

	/**
	 * Set the color of the Title cell in the form table. The default is
	 * #a0b0c0.
	 *
	 * @param    color  A string containing the color value of the title cell
	 */
	public void setTitleColor(String color) {
		titleColor = color;
	}

	/**
	 * Get the color of the Title cell in the form table.
	 *
	 * @return   A string containing the color value of the title cell
	 */
	public String getTitleColor() {
		return titleColor;
	}

	/**
	 * Title of the search. The default is no title.
	 *
	 * @param     text  The title of the search form
	 */
	public void setTitle(String text) {
		title = text;
	}

	/**
	 * Title of the search. The default is no title.
	 *
	 * @return title  The title of the search form
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * This overrides the base class accessor.  It needs to determine
	 * if the SearchForm can actually be displayed.
	 *
	 * @return true if the data can be displayed
	 */
	protected boolean canDisplay() {
		// the only thing that is required for the SearchForm is for
		// the Search form to be valid.  Validate against it.
		if (searchForm.getName() == null)
			return false;

		// Only the wrapped form's name, action and method are required. The display values for the
		// context box are optional.
		if (searchForm.getAction() == null)
			return false;

		if (searchForm.getMethod() == null)
			return false;

		return true;
	}

	/**
	 * This method overrides the base class accessor.  This will display the
	 * array of HTMLObjects in a tables.
	 *
	 */
	public void display(PrintWriter out) {

		if (this.canDisplay()) {
			// The outer table is rebuilt on every display, so rows from an earlier display are not
			// repeated inside it.
			this.formTable = new Table();

			// create the context choice box
			if (getDisplayValues() != null) {
				// Named after the form: a form called "people" gets a context box "peopleContext"
				// and a submit button "peopleSubmit".
				searchContext = new ChoiceBox(searchForm.getName() + "Context");
				// Display and parameter values go in as separate arrays, so labels and submitted
				// values can differ.
				searchContext.add(getDisplayValues(), getParameterValues());
			}

			if (title != null) {
				TableHeader titleCell = new TableHeader();
				titleCell.add("<b> " + title + " </b>");
				// Spans two columns to cover both the label and the field columns of the rows
				// below.
				titleCell.setColSpan(2);
				titleCell.setAlign("left");
				TableRow titleRow = new TableRow();
				titleRow.add(titleCell);
				if (titleColor != null) {
					titleRow.setBgColor(titleColor);
				}
				formTable.add(titleRow);
				formTable.newRow();
			}

			// add the context choice box if there is one
			if (getDisplayValues() != null) {
				// Built under the same test that created searchContext, so searchContext is never
				// null here.
				TableCell contextData[] = new TableCell[2];
				contextData[0] = new TableCell();
				if (choiceBoxLabel != null) {
					contextData[0].add(choiceBoxLabel);
				}
				// The label column is fixed at 20% in both the context row and the submit row so
				// the fields line up.
				contextData[0].setWidth("20%");
				contextData[0].setAlign("left");
				contextData[1] = new TableCell();
				contextData[1].add(searchContext);
				contextData[1].setAlign("left");
				TableRow contextRow = new TableRow();
				contextRow.add(contextData);
				formTable.add(contextRow);
			}

			// re-compute the elements before adding
			formTable.add(fieldTable.getElements());

			TableCell submitData[] = new TableCell[2];
			submitData[0] = new TableCell();
			submitData[0].add("&nbsp;");
			submitData[0].setWidth("20%");
			submitData[0].setAlign("left");
			submitData[1] = new TableCell();
			// Written as raw markup. The button name follows the same form-name pattern as the
			// context box.
			submitData[1].add("<input type=submit name=\"" + searchForm.getName() + "Submit\" value=\"Search\">");
			submitData[1].setAlign("left");
			TableRow submitRow = new TableRow();
			submitRow.add(submitData);
			formTable.add(submitRow);
			formTable.setWidth("95%");
			// can add with just the formTable since the form adds only one element
			searchForm.add(formTable);
			searchForm.display(out);
		}
	}
}
