package com.sydalia.javaperf.ui.services;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.services.html.Checkbox;
import com.sydalia.javaperf.ui.services.html.ChoiceBox;
import com.sydalia.javaperf.ui.services.html.TableCell;
import com.sydalia.javaperf.ui.services.html.TableRow;
import com.sydalia.javaperf.ui.services.html.TextField;
import com.sydalia.javaperf.ui.services.render.AbstractMetricRenderer;

import java.util.Enumeration;
import java.util.List;

/**
 * Builds the HTML row for one factory parameter and validates and explains user input for it;
 * enumerated types become a dropdown, Boolean types a checkbox, and anything else a text field.
 */
public class MetricFactoryParameterHelper {
  private static Trace trace = Trace.getInstance(MetricFactoryParameterHelper.class);

  private static final int DEFAULT_TEXT_FIELD_SIZE = 20;

  // localization keys for the invalid value messages
  private static final String INVALID_VALUE_FOR_PARAMETER = "invalid_value_for_param";
  private static final String VALUES_FOR_PARAMETER = "value_for_param";
  private static final String MUST_BE_IN_BETWEEN = "must_be_in_between";
  private static final String MUST_BE_IN_BETWEEN_AND = "must_be_in_between_and";
  private static final String QUOTE = "quote";


  /** render an HTML Table.Row representing the MetricFactoryParameter for the UIContext
   *
   * @param parameter MetricFactoryParamter to render control for
   * @param value String value to initialize with (if any)
   * @param context UIContext to get locale info etc.
   * @return the rendered row, or null if parameter is null
   */
  public static TableRow renderHTMLParameterControl(MetricFactoryParameter parameter, String value, UIContext context) {
    if (parameter == null)
      return null;


    // if this is an Enumerated type, render as a SELECT dropdown list
    if (parameter.getType() != null && parameter.getType() instanceof Enumeration) {
      TableRow row = new TableRow();

      // title cell
      TableCell titleCell = new TableCell(getLocalizedParameterName(context, parameter));
      titleCell.setCssClass("portlet_font");
      titleCell.setValign("top");
      titleCell.setAlign("left");

      // select cell
      ChoiceBox dropDownControl = new ChoiceBox(parameter.getName());
      dropDownControl.setMultiple(parameter.isMultiple());

      // default values (don't need to localize these -- they are internal parameter values)
      String[] parameterValues = (String[])parameter.getEnumeratedValues().toArray(new String[0]);
      String[] displayValues = null;

      // try to get display values from custom Enumeration type
      EnumerationMetricFactoryParameter enumerationParameter = null;
      try {
        // The cast can fail for a parameter that reports an Enumeration type; that case is logged
        // and the raw parameter values are used as display values instead.
        enumerationParameter = (EnumerationMetricFactoryParameter)parameter;
      }
      catch (ClassCastException ignored) {
        // not expected!
        trace.log(TraceLevel.INFO, "Failed to cast MetricFactoryParameter that identified itself " +
            "as an Enumeration to a EnumerationMetricFactoryParameter (it is a " + parameter.getClass().getName() + ")", ignored);
      }

      // if we got a custom enumeration type, use it's display values
      if (enumerationParameter != null && enumerationParameter.getDisplayValues() != null) {
        trace.log(TraceLevel.DIAGNOSTIC, "EnumerationMetricFactoryParameter defined its own display values; localizing them");
        displayValues = AbstractMetricRenderer.localizeStrings(context, (String[])enumerationParameter.getDisplayValues().toArray(new String[0]));
      }

      // otherwise use the parameter values (return values) for a display value, but localize them first
      else {
        trace.log(TraceLevel.DIAGNOSTIC, "EnumerationMetricFactoryParameter does not specify display values; " +
            "localizing parameter (return) values for display");
        displayValues = AbstractMetricRenderer.localizeStrings(context, parameterValues);
      }

      // init the drop down control
      dropDownControl.setParameterValues(parameterValues);
      dropDownControl.setDisplayValues(displayValues);
      dropDownControl.setSelected(value);

      // assemble GUI
      TableCell dropDownCell = new TableCell(dropDownControl);
      dropDownCell.setCssClass("portlet_font");
      dropDownCell.setAlign("left");


      // package up the row
      row.add(titleCell);
      row.add(dropDownCell);

      return row;
    }
    // if this is a Boolean type, render as a CHECKBOX
    else if (parameter.getType() != null && parameter.getType() instanceof Boolean) {
      TableRow row = new TableRow();

      // title cell
      TableCell titleCell = new TableCell(getLocalizedParameterName(context, parameter));
      titleCell.setCssClass("portlet_font");
      titleCell.setValign("top");
      titleCell.setAlign("left");

      // checkbox object
      trace.log(TraceLevel.DIAGNOSTIC, "Initializing Checkbox " + parameter.getName() + ": value = " + value);
      // Only a non-null value that Boolean.valueOf reads as true (case-insensitive "true") checks
      // the box; null and any other text leave it unchecked, and the box submits "true" when
      // checked.
      TableCell checkboxCell = new TableCell(new Checkbox(parameter.getName(), "", "true", (value != null ? Boolean.TRUE.equals(Boolean.valueOf(value)) : false)));
      checkboxCell.setCssClass("portlet_font");
      checkboxCell.setAlign("left");

      // complete row
      row.add(checkboxCell);
      row.add(titleCell);

      return row;
    }
    // otherwise render as a TEXT FIELD
    else {
      TableRow row = new TableRow();

      // name cell
      TableCell titleCell = new TableCell(getLocalizedParameterName(context, parameter));
      titleCell.setCssClass("portlet_font");
      titleCell.setValign("top");
      titleCell.setAlign("left");

      // text field
      TableCell textFieldCell = new TableCell(new TextField(parameter.getName(), value, DEFAULT_TEXT_FIELD_SIZE));
      textFieldCell.setCssClass("portlet_font");
      textFieldCell.setAlign("left");

      // populate row
      row.add(titleCell);
      row.add(textFieldCell);
      return row;
    }
  }




  /** return true if the User-supplied String[] of parameters is valid
   *
   * @param parameter MetricFactoryParameter to validate in
   * @param values String[] values to validate
   * @return true if the values are valid for the parameter
   */
  public static boolean isUserDefinedValuesValid(MetricFactoryParameter parameter, String[] values) {
    if (parameter == null)
      return false;

    boolean result = false;

    // if it's a Enumeration type
    if (parameter.getType() != null && parameter.getType() instanceof Enumeration) {
      List possibleValues = parameter.getEnumeratedValues();
      if (values != null) {
        // An empty array passes here, since the loop never finds a value outside the enumerated
        // set.
        result = true;
        for (int i = 0; result && i < values.length; i++) {
          if (!possibleValues.contains(values[i]))
            result = false;
        }
      }
    }
    // if it's an Integer
    else if (parameter.getType() != null && parameter.getType() instanceof Integer) {
      // A missing value or more than one value makes an Integer parameter invalid.
      if (values != null && values.length == 1) {
        try {
          int temp = Integer.parseInt(values[0]);

          result = true;
          Integer minValue = (Integer)parameter.getMinValue();
          if (minValue != null) {
            // Each bound is inclusive and is checked only when set, so a min of 1 and a max of 10
            // accept both 1 and 10.
            if (temp < minValue.intValue())
              result = false;
          }
          Integer maxValue = (Integer)parameter.getMaxValue();
          if (maxValue != null) {
            if (temp > maxValue.intValue())
              result = false;
          }
        }
        catch (NumberFormatException ignored) {
          result = false;
        }
        catch (ClassCastException rangeObjectsAreNotIntegers) {
          trace.log(TraceLevel.WARNING, "Non-Integer min/max values defined for " + parameter.getName(), rangeObjectsAreNotIntegers);
          // Bounds that are not Integers are logged and ignored, so any value that parses is
          // accepted; if only the max bound has the wrong type, a value already below the min is
          // still accepted.
          result = true;
        }
      }
    }
    // if it's a Boolean
    else if (parameter.getType() != null && parameter.getType() instanceof Boolean) {
      result = true;
    }
    else {
      result = true;
    }


    return result;
  }



  /** get a String from the UIContext explaining why the User-defined parameter values are invalid
   *
   * @param parameter MetricFactoryParameter
   * @param values String[] of user-defined values
   * @return localized message, or null if parameter is null
   */
  public static String getInvalidParameterValueMessage(MetricFactoryParameter parameter, String[] values, UIContext context) {
    if (parameter == null)
      return null;

    if (parameter.getType() != null && parameter.getType() instanceof Integer) {
      StringBuffer result = new StringBuffer(AbstractMetricRenderer.localizeString(context, VALUES_FOR_PARAMETER));
      result.append(" ");
      result.append(AbstractMetricRenderer.localizeString(context, QUOTE));
      // The parameter name is passed through localization as though it were a key, matching how
      // the title cell is labelled when no localization keys are given.
      result.append(AbstractMetricRenderer.localizeString(context, parameter.getName()));
      result.append(AbstractMetricRenderer.localizeString(context, QUOTE));
      result.append(" ");
      result.append(AbstractMetricRenderer.localizeString(context, MUST_BE_IN_BETWEEN));
      result.append(" ");
      result.append(parameter.getMinValue());
      result.append(" ");
      result.append(AbstractMetricRenderer.localizeString(context, MUST_BE_IN_BETWEEN_AND));
      result.append(" ");
      result.append(parameter.getMaxValue());
      return result.toString();
    }
    else {
      StringBuffer result = new StringBuffer(AbstractMetricRenderer.localizeString(context, INVALID_VALUE_FOR_PARAMETER));
      result.append(" ");
      result.append(AbstractMetricRenderer.localizeString(context, QUOTE));
      result.append(AbstractMetricRenderer.localizeString(context, parameter.getName()));
      result.append(AbstractMetricRenderer.localizeString(context, QUOTE));
      return result.toString();
    }
  }



  /** localize the specified MetricFactoryParameter
   *
   * @param parameter
   * @param context
   * @return localized parameter name, or an empty String if parameter is null
   */
  private static String getLocalizedParameterName(UIContext context, MetricFactoryParameter parameter) {
    if (parameter == null)
      return "";


    // use localization keys if present, joined with spaces
    String[] localizationKeys = parameter.getLocalizationKeys();
    if (localizationKeys != null) {
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < localizationKeys.length; i++) {
        result.append(AbstractMetricRenderer.localizeString(context, localizationKeys[i]));
        if (i+1 < localizationKeys.length)
          result.append(" ");
      }
      return result.toString();
    }
    // just use the parameter name for a "localization key"
    else {
      return AbstractMetricRenderer.localizeString(context, parameter.getName());
    }
  }
}
