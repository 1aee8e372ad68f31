package com.sydalia.shared.util.collection;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.exception.PssInternalRuntimeException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.Tags;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.OutputStream;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * A list with some extra functionality: nice printing, and the PSS standard list handling of GUI
 * requests (filter, sort and paging) on any objects whose fields are read by an
 * {@link EnhancedListFieldInterface}.
 * <p>
 * A list given to the constructor is worked on in place (not copied), so filtering, sorting and
 * paging change the caller's list; other collections are copied.
 * <p>
 * The request elements read by {@link #handleFilterSortAndPaging(Element, boolean, boolean, boolean)}:
 * <pre>
 *   &lt;filter&gt;                         - optional, every child must match
 *     &lt;FIELD_NAME&gt;pattern&lt;/FIELD_NAME&gt;  - like pattern: % any text, _ any character, \ escape; case ignored; empty: not filtered
 *   &lt;/filter&gt;
 *   &lt;sort sort-order="ascending|descending"&gt;FIELD_NAME[,FIELD_NAME...]&lt;/sort&gt; - optional
 *   &lt;skip-rows&gt;n&lt;/skip-rows&gt;           - optional, rows skipped before the page
 *   &lt;fetch-rows&gt;n&lt;/fetch-rows&gt;         - optional, page size (all rows when missing or not positive)
 * </pre>
 * The returned rowset-info holds affected-rows (rows left), total-rows (rows before paging) and
 * more-rows (whether rows follow the page).
 */
public class EnhancedList<MyType> implements Iterable<MyType>
{
	public static final String FILTER = "filter";
	public static final String SORT = "sort";
	public static final char LIKE_ESCAPE = '\\';
	/** the separator of the items of an items-list field (as EnhancedSet.toNiceString gives) */
	public static final String ITEMS_SEPARATOR = ",";

	private List<MyType> m_list;
	private EnhancedListFieldInterface m_fieldGetter;
	private Set<String> m_numericFields = new HashSet<String>();
	private Set<String> m_itemsListFields = new HashSet<String>();
	private Set<String> m_enabledFilters = null;
	private Set<String> m_disabledFilters = new HashSet<String>();

	public EnhancedList()
	{
		this(new LinkedList<MyType>(), null);
	}

	public EnhancedList(EnhancedListFieldInterface fieldGetter)
	{
		this(new LinkedList<MyType>(), fieldGetter);
	}

	public EnhancedList(Collection<MyType> collection)
	{
		this(collection, null);
	}

	/** a list of the array's elements */
	public EnhancedList(MyType[] array)
	{
		this(new LinkedList<MyType>(Arrays.asList(array)), null);
	}

	public EnhancedList(Collection<MyType> collection, EnhancedListFieldInterface fieldGetter)
	{
		if (collection instanceof List)
			m_list = (List<MyType>)collection;
		else
			m_list = new LinkedList<MyType>(collection);
		m_fieldGetter = fieldGetter;
	}

	//**************************************************************************
	//* list
	//**************************************************************************

	/** the list worked on */
	public List<MyType> getRaw()
	{
		return m_list;
	}

	public boolean add(MyType element)
	{
		return m_list.add(element);
	}

	public boolean addAll(Collection<? extends MyType> collection)
	{
		return m_list.addAll(collection);
	}

	public int size()
	{
		return m_list.size();
	}

	@Override
	public Iterator<MyType> iterator()
	{
		return m_list.iterator();
	}

	/**
	 * The element of the list that equals the given one, or null.
	 */
	public MyType get(MyType element)
	{
		for (MyType current : m_list)
		{
			if (current == null ? element == null : current.equals(element))
				return current;
		}
		return null;
	}

	/**
	 * Equal to another EnhancedList (or list) holding equal elements in the same order.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (other instanceof EnhancedList)
			return m_list.equals(((EnhancedList<?>)other).m_list);
		if (other instanceof List)
			return m_list.equals(other);
		return false;
	}

	@Override
	public int hashCode()
	{
		return m_list.hashCode();
	}

	@Override
	public String toString()
	{
		return toNiceString();
	}

	public String toNiceString()
	{
		return EnhancedSet.toNiceString(m_list);
	}

	public String toNiceString(String separator)
	{
		return EnhancedSet.toNiceString(separator, m_list);
	}

	/**
	 * The list of the comma separated texts (trimmed); null or empty text gives an empty list.
	 */
	public static EnhancedList<String> fromNiceString(String text)
	{
		EnhancedList<String> result = new EnhancedList<String>();
		if (text == null)
			return result;
		StringTokenizer tokens = new StringTokenizer(text, ITEMS_SEPARATOR);
		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken().trim();
			if (token.length() > 0)
				result.add(token);
		}
		return result;
	}

	/**
	 * The list of the comma separated numbers; a text that is not a number throws
	 * NumberFormatException.
	 */
	public static EnhancedList<Integer> fromNiceInteger(String text)
	{
		EnhancedList<Integer> result = new EnhancedList<Integer>();
		for (String number : fromNiceString(text))
			result.add(Integer.valueOf(number));
		return result;
	}

	//**************************************************************************
	//* fields settings
	//**************************************************************************

	/** fields compared as numbers rather than as text (null is ignored) */
	public void setNumericFields(Collection<String> fields)
	{
		m_numericFields = new HashSet<String>();
		if (fields != null)
			m_numericFields.addAll(fields);
	}

	public void setNumericFields(String... fields)
	{
		setNumericFields(Arrays.asList(fields));
	}

	/**
	 * fields whose value is a comma separated list of items: a filter matches when one of the
	 * items matches, and the filter values list holds the items (null is ignored)
	 */
	public void setItemsListFields(Collection<String> fields)
	{
		m_itemsListFields = new HashSet<String>();
		if (fields != null)
			m_itemsListFields.addAll(fields);
	}

	/** only the filters of these fields are applied */
	public void setEnabledFilters(String... fields)
	{
		m_enabledFilters = new HashSet<String>(Arrays.asList(fields));
	}

	/** the filters of these fields are not applied */
	public void setDisabledFilters(String... fields)
	{
		m_disabledFilters = new HashSet<String>(Arrays.asList(fields));
	}

	//**************************************************************************
	//* filter, sort and paging
	//**************************************************************************

	/**
	 * Filters, sorts and pages the list (each as asked) by the request (see the class comment).
	 * A null request changes nothing.
	 * @return the rowset-info element
	 */
	public Element handleFilterSortAndPaging(Element request, boolean filter, boolean sort, boolean paging) throws PssInternalException
	{
		if (request != null && filter)
			filter(request.getChild(FILTER));
		if (request != null && sort)
			sort(request.getChild(SORT));

		int total = m_list.size();
		boolean moreRows = false;
		if (request != null && paging)
			moreRows = page(getInt(request, Tags.SKIP_ROWS), getInt(request, Tags.FETCH_ROWS));

		Element rowsetInfo = new Element(Tags.ROWSET_INFO);
		rowsetInfo.addContent(new Element(Tags.AFFECTED_ROWS).setText(Integer.toString(m_list.size())));
		rowsetInfo.addContent(new Element(Tags.TOTAL_ROWS).setText(Integer.toString(total)));
		rowsetInfo.addContent(new Element(Tags.MORE_ROWS).setText(Boolean.toString(moreRows)));
		return rowsetInfo;
	}

	/**
	 * Keeps only the elements whose field value is the required value (for an items-list field:
	 * one of whose items is).
	 */
	public void filterByField(String fieldName, Object requiredValue) throws PssInternalException
	{
		String required = String.valueOf(requiredValue);
		for (Iterator<MyType> elements = m_list.iterator(); elements.hasNext();)
		{
			boolean found = false;
			for (String value : getValues(elements.next(), fieldName))
			{
				if (required.equals(value))
				{
					found = true;
					break;
				}
			}
			if (!found)
				elements.remove();
		}
	}

	private void filter(Element filter) throws PssInternalException
	{
		if (filter == null)
			return;
		for (Object child : filter.getChildren())
		{
			Element fieldFilter = (Element)child;
			String fieldName = fieldFilter.getName();
			if (m_disabledFilters.contains(fieldName))
				continue;
			if (m_enabledFilters != null && !m_enabledFilters.contains(fieldName))
				continue;
			// an empty filter value means the field is not filtered
			if (fieldFilter.getText().length() == 0)
				continue;
			Like like = new Like(fieldFilter.getText(), LIKE_ESCAPE, true);
			for (Iterator<MyType> elements = m_list.iterator(); elements.hasNext();)
			{
				boolean matches = false;
				for (String value : getValues(elements.next(), fieldName))
				{
					if (like.compare(value == null ? "" : value))
					{
						matches = true;
						break;
					}
				}
				if (!matches)
					elements.remove();
			}
		}
	}

	private void sort(Element sort) throws PssInternalException
	{
		if (sort == null || sort.getTextTrim().length() == 0)
			return;
		String columnName = sort.getTextTrim();
		boolean ascending = !Tags.DESCENDING.equalsIgnoreCase(sort.getAttributeValue(Tags.SORT_ORDER_ATTIRBUTE));
		boolean numeric = m_numericFields.contains(columnName);
		try
		{
			Collections.sort(m_list, new ListElementCompare<MyType>(m_fieldGetter, columnName, ascending, numeric));
		}
		catch (PssInternalRuntimeException e)
		{
			throw new InfraException(e, "error sorting list by " + columnName);
		}
	}

	/**
	 * Leaves only the page; returns whether rows follow it.
	 */
	private boolean page(int skipRows, int fetchRows)
	{
		int size = m_list.size();
		int from = Math.min(Math.max(skipRows, 0), size);
		int to = (fetchRows > 0) ? Math.min(from + fetchRows, size) : size;
		LinkedList<MyType> page = new LinkedList<MyType>(m_list.subList(from, to));
		m_list.clear();
		m_list.addAll(page);
		return to < size;
	}

	private static int getInt(Element request, String name) throws PssInternalException
	{
		String text = request.getChildTextTrim(name);
		if (text == null || text.length() == 0)
			return 0;
		try
		{
			return Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			throw new InfraException(e, "invalid " + name + " (" + text + ")");
		}
	}

	//**************************************************************************
	//* filter values list
	//**************************************************************************

	/**
	 * The distinct values of the field over the list (the items of an items-list field), sorted
	 * as numbers for a numeric field and otherwise in the order of the language; empty values are
	 * left out.
	 */
	public List<String> createFilter(String fieldName, UiLanguage language) throws PssInternalException
	{
		return getValuesList(fieldName, language, true, true);
	}

	/**
	 * The sorted filter values list of the field, as a rowset of rows holding the field element.
	 */
	public Element getList(String fieldName, UiLanguage language, boolean removeEmpty) throws PssInternalException
	{
		return getList(fieldName, language, removeEmpty, true);
	}

	/**
	 * The filter values list of the field, as a rowset of rows holding the field element; when
	 * sort is false the values keep the order of the list.
	 */
	public Element getList(String fieldName, UiLanguage language, boolean removeEmpty, boolean sort) throws PssInternalException
	{
		Element rowset = new Element(Tags.ROWSET);
		for (String value : getValuesList(fieldName, language, removeEmpty, sort))
		{
			Element row = new Element(Tags.ROW);
			row.addContent(new Element(fieldName).setText(value));
			rowset.addContent(row);
		}
		return rowset;
	}

	/**
	 * Prints {@link #getList(String, UiLanguage, boolean)} to the stream.
	 */
	public void printList(OutputStream out, String fieldName, UiLanguage language, boolean removeEmpty) throws PssInternalException
	{
		new XmlPrinter(getList(fieldName, language, removeEmpty)).print(out);
	}

	/**
	 * Adds {@link #getList(String, UiLanguage, boolean)} to the response.
	 */
	public void printList(Element response, String fieldName, UiLanguage language, boolean removeEmpty) throws PssInternalException
	{
		printList(response, fieldName, language, removeEmpty, true);
	}

	/**
	 * Adds {@link #getList(String, UiLanguage, boolean, boolean)} to the response.
	 */
	public void printList(Element response, String fieldName, UiLanguage language, boolean removeEmpty, boolean sort) throws PssInternalException
	{
		response.addContent(getList(fieldName, language, removeEmpty, sort));
	}

	private List<String> getValuesList(String fieldName, UiLanguage language, boolean removeEmpty, boolean sort) throws PssInternalException
	{
		LinkedHashSet<String> values = new LinkedHashSet<String>();
		for (MyType element : m_list)
		{
			for (String value : getValues(element, fieldName))
			{
				if (value == null)
					value = "";
				if (removeEmpty && value.trim().length() == 0)
					continue;
				values.add(value);
			}
		}
		LinkedList<String> result = new LinkedList<String>(values);
		if (sort)
			Collections.sort(result, getValuesComparator(fieldName, language));
		return result;
	}

	private Comparator<String> getValuesComparator(String fieldName, UiLanguage language)
	{
		if (m_numericFields.contains(fieldName))
		{
			return new Comparator<String>()
			{
				public int compare(String a, String b)
				{
					return Long.valueOf(a.length() == 0 ? "0" : a).compareTo(Long.valueOf(b.length() == 0 ? "0" : b));
				}
			};
		}
		final Collator collator = Collator.getInstance((language == null || language.getCode() == null) ? Locale.ENGLISH : new Locale(language.getCode()));
		return new Comparator<String>()
		{
			public int compare(String a, String b)
			{
				return collator.compare(a, b);
			}
		};
	}

	/**
	 * The field value of the element; the items for an items-list field.
	 */
	private List<String> getValues(MyType element, String fieldName) throws PssInternalException
	{
		String value = m_fieldGetter.getFieldValue(element, fieldName);
		if (!m_itemsListFields.contains(fieldName) || value == null)
			return Collections.singletonList(value);
		LinkedList<String> items = new LinkedList<String>();
		StringTokenizer tokens = new StringTokenizer(value, ITEMS_SEPARATOR);
		while (tokens.hasMoreTokens())
			items.add(tokens.nextToken().trim());
		if (items.isEmpty())
			items.add("");
		return items;
	}
}
