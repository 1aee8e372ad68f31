package com.sydalia.oracle.tuner.parser.physical.core;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.TokenEnhanced;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.DbLink;
import com.sydalia.oracle.tuner.parser.sqlmodel.Delete;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBindVariable;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBoolean;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanBetween;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanExists;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanIn;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanIs;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanLike;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanLogic;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanUnary;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanUnit;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionCaseWhen;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionCaseWhenItem;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionComplex;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionConstant;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionFunction;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionInterval;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionNull;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionQuantifiedBoolean;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionUnary;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionXMLColattval;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionsLists;
import com.sydalia.oracle.tuner.parser.sqlmodel.FlashBack;
import com.sydalia.oracle.tuner.parser.sqlmodel.ForUpdate;
import com.sydalia.oracle.tuner.parser.sqlmodel.From;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromComplex;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromComplexAnsiJoin;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleCollection;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.Froms;
import com.sydalia.oracle.tuner.parser.sqlmodel.FunctionCast;
import com.sydalia.oracle.tuner.parser.sqlmodel.FunctionChar;
import com.sydalia.oracle.tuner.parser.sqlmodel.FunctionContainWithinGroupPart;
import com.sydalia.oracle.tuner.parser.sqlmodel.FunctionDecompose;
import com.sydalia.oracle.tuner.parser.sqlmodel.FunctionExtract;
import com.sydalia.oracle.tuner.parser.sqlmodel.FunctionKeepPart;
import com.sydalia.oracle.tuner.parser.sqlmodel.FunctionOneWord;
import com.sydalia.oracle.tuner.parser.sqlmodel.FunctionTranslateUsing;
import com.sydalia.oracle.tuner.parser.sqlmodel.FunctionTreat;
import com.sydalia.oracle.tuner.parser.sqlmodel.FunctionTrim;
import com.sydalia.oracle.tuner.parser.sqlmodel.FunctionWithOverPart;
import com.sydalia.oracle.tuner.parser.sqlmodel.FunctionXmlagg;
import com.sydalia.oracle.tuner.parser.sqlmodel.GroupBy;
import com.sydalia.oracle.tuner.parser.sqlmodel.GroupByGroupingSets;
import com.sydalia.oracle.tuner.parser.sqlmodel.GroupByRollupCube;
import com.sydalia.oracle.tuner.parser.sqlmodel.GroupBys;
import com.sydalia.oracle.tuner.parser.sqlmodel.Having;
import com.sydalia.oracle.tuner.parser.sqlmodel.Hint;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintQueryBlock;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintQueryBlockTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintQueryBlockTableIndexes;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintQueryBlockTables;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintSpecIndex;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintSpecTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.Hints;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintsFactory;
import com.sydalia.oracle.tuner.parser.sqlmodel.IndexName;
import com.sydalia.oracle.tuner.parser.sqlmodel.Insert;
import com.sydalia.oracle.tuner.parser.sqlmodel.InsertConditionValuesMultiList;
import com.sydalia.oracle.tuner.parser.sqlmodel.InsertValues;
import com.sydalia.oracle.tuner.parser.sqlmodel.InsertValuesMultiLists;
import com.sydalia.oracle.tuner.parser.sqlmodel.InsertValuesSubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.InsertVaulesList;
import com.sydalia.oracle.tuner.parser.sqlmodel.IntoValues;
import com.sydalia.oracle.tuner.parser.sqlmodel.Merge;
import com.sydalia.oracle.tuner.parser.sqlmodel.MergeColumnExpression;
import com.sydalia.oracle.tuner.parser.sqlmodel.MergeInsert;
import com.sydalia.oracle.tuner.parser.sqlmodel.MergeUpdate;
import com.sydalia.oracle.tuner.parser.sqlmodel.Operator;
import com.sydalia.oracle.tuner.parser.sqlmodel.OperatorBoolean;
import com.sydalia.oracle.tuner.parser.sqlmodel.OrderBy;
import com.sydalia.oracle.tuner.parser.sqlmodel.OrderBys;
import com.sydalia.oracle.tuner.parser.sqlmodel.ReturnValues;
import com.sydalia.oracle.tuner.parser.sqlmodel.Select;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValue;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueExpression;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueTableAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValues;
import com.sydalia.oracle.tuner.parser.sqlmodel.SetsOperation;
import com.sydalia.oracle.tuner.parser.sqlmodel.SetsOperations;
import com.sydalia.oracle.tuner.parser.sqlmodel.SetsOperator;
import com.sydalia.oracle.tuner.parser.sqlmodel.Skip;
import com.sydalia.oracle.tuner.parser.sqlmodel.Statement;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQueryHierarchical;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQueryWith;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;
import com.sydalia.oracle.tuner.parser.sqlmodel.TypeName;
import com.sydalia.oracle.tuner.parser.sqlmodel.Update;
import com.sydalia.oracle.tuner.parser.sqlmodel.UpdateSet;
import com.sydalia.oracle.tuner.parser.sqlmodel.UpdateSetItem;
import com.sydalia.oracle.tuner.parser.sqlmodel.UpdateSetItemReg;
import com.sydalia.oracle.tuner.parser.sqlmodel.UpdateSetItemValue;
import com.sydalia.oracle.tuner.parser.sqlmodel.UserDefinedType;
import com.sydalia.oracle.tuner.parser.sqlmodel.Where;
import com.sydalia.oracle.tuner.parserServices.formatter.TimeOutParserException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Recursive-descent parser for Oracle SQL statements, conditions, view texts and hint texts. It
 * reads the visible tokens of the lexer (white space and comments are hidden by the token stream
 * filter; hint comments are read back from the hidden tokens after the statement keyword) and
 * builds the sqlmodel tree. Each model object takes the offset and USN of its first token, so the
 * formatter can place format marks around it.
 */
public class Oracle10Parser extends LLkParser implements Oracle10ParserTokenTypes {

	public static final String[] _tokenNames = {
		"<0>", "EOF", "<2>", "NULL_TREE_LOOKAHEAD", "\"order\"", "\"siblings\"",
		"\"by\"", "COMMA", "\"partition\"", "PARENTHESIS_OPEN", "PARENTHESIS_CLOSE", "\"rows\"",
		"\"range\"", "\"between\"", "\"unbounded\"", "\"preceding\"", "\"current\"", "\"row\"",
		"\"following\"", "\"and\"", "DOT", "\"not\"", "\"all\"", "\"any\"",
		"\"some\"", "COMPARISON_OPERATOR", "NOT_EQUAL", "\"in\"", "\"exists\"", "\"is\"",
		"\"null\"", "\"nan\"", "\"infinite\"", "\"like\"", "\"likec\"", "<35>",
		"<36>", "\"escape\"", "\"or\"", "AT", "EXCLAMATION_MARK", "\"delete\"",
		"\"from\"", "\"only\"", "\"as\"", "PLUS", "MINUS", "CONCAT",
		"BIND_VARIABLE", "\"indicator\"", "QUESTION_MARK", "\"when\"", "\"then\"", "\"case\"",
		"\"else\"", "\"end\"", "NUMBER", "NUMBER_STARTING_WITH_DOT", "QUATED_STRING", "\"date\"",
		"\"timestamp\"", "ASTERISK", "\"distinct\"", "\"xmlagg\"", "\"xmlcolattval\"", "\"decompose\"",
		"\"sys_dburigen\"", "\"translate\"", "\"treat\"", "\"chr\"", "\"trim\"", "\"extract\"",
		"\"cast\"", "\"cume_dist\"", "\"percentile_cont\"", "\"percentile_disc\"", "\"percent_rank\"", "\"rank\"",
		"\"interval\"", "\"year\"", "\"month\"", "INTEGER_INTERNAL", "\"to\"", "\"day\"",
		"\"hour\"", "\"minute\"", "\"second\"", "SLASH", "\"count\"", "\"at\"",
		"\"time\"", "\"zone\"", "\"prior\"", "\"keep\"", "\"dense_rank\"", "\"first\"",
		"\"last\"", "\"over\"", "\"multiset\"", "\"using\"", "\"nchar_cs\"", "\"avg\"",
		"\"corr\"", "\"covar_pop\"", "\"covar_samp\"", "\"max\"", "\"median\"", "\"min\"",
		"\"var_pop\"", "\"var_samp\"", "<110>", "\"regr_avgx\"", "\"regr_avgy\"", "\"regr_sxx\"",
		"\"regr_syy\"", "\"regr_sxy\"", "\"regr_slope\"", "\"regr_intercept\"", "\"regr_count\"", "\"stddev\"",
		"\"stddev_pop\"", "\"stddev_samp\"", "\"variance\"", "\"sum\"", "\"ntile\"", "\"row_number\"",
		"\"first_value\"", "\"lead\"", "\"lag\"", "\"ratio_to_report\"", "\"canonical\"", "\"compatibility\"",
		"\"timezone_hour\"", "\"timezone_minute\"", "\"timezone_region\"", "\"timezone_abbr\"", "\"current_date\"", "\"dbtimezone\"",
		"\"sessiontimezone\"", "\"systimestamp\"", "\"rowid\"", "\"sysdate\"", "\"uid\"", "\"user\"",
		"\"char_cs\"", "\"ref\"", "\"leading\"", "\"trailing\"", "\"both\"", "\"within\"",
		"\"group\"", "\"default\"", "\"use_nl\"", "\"use_merge\"", "\"no_use_hash\"", "\"no_use_merge\"",
		"\"no_use_nl\"", "\"use_hash\"", "\"index\"", "\"index_asc\"", "\"index_combine\"", "\"index_desc\"",
		"\"index_ffs\"", "\"index_join\"", "\"index_ss\"", "\"index_ss_desc\"", "\"no_index\"", "\"no_index_ffs\"",
		"\"no_index_ss\"", "\"no_parallel_index\"", "\"use_nl_with_index\"", "\"parallel_index\"", "\"cache\"", "\"cluster\"",
		"\"driving_site\"", "\"dynamic_sampling\"", "\"fact\"", "\"full\"", "\"hash\"", "\"merge\"",
		"\"nocache\"", "\"no_expand\"", "\"no_fact\"", "\"no_merge\"", "\"no_parallel\"", "\"no_push_pred\"",
		"\"no_push_subq\"", "\"no_rewrite\"", "\"no_star_transformation\"", "\"no_unnest\"", "\"push_pred\"", "\"push_subq\"",
		"\"star_transformation\"", "\"unnest\"", "\"use_concat\"", "\"noparallel\"", "\"parallel\"", "\"hash_aj\"",
		"\"merge_aj\"", "\"all_rows\"", "\"append\"", "\"cursor_sharing_exact\"", "\"no_append\"", "\"no_query_transformation\"",
		"\"ordered\"", "\"rule\"", "\"spread_min_analysis\"", "\"ignore_where_clause\"", "\"noappend\"", "\"star\"",
		"\"first_rows\"", "DOUBLE_QUATED_STRING", "\"garnt\"", "\"inner\"", "\"drop\"", "\"orderedZ\"",
		"\"overZ\"", "\"push_predZ\"", "\"subpartition\"", "\"left\"", "\"right\"", "\"sample\"",
		"\"cross\"", "\"call\"", "\"cube\"", "\"matched\"", "\"natural\"", "\"nocycle\"",
		"\"outer\"", "\"sets\"", "\"px_granule\"", "\"returning\"", "\"rollup\"", "\"seed\"",
		"\"versions\"", "IDENTIFIER_INTERNAL", "\"wait\"", "\"e\"", "\"block\"", "\"value\"",
		"\"minvalue\"", "\"maxvalue\"", "\"grouping\"", "\"begin\"", "\"constraint\"", "\"locked\"",
		"\"nulls\"", "\"read\"", "\"sampleS\"", "\"scn\"", "\"skip\"", "\"min_value\"",
		"\"into\"", "\"insert\"", "\"values\"", "\"on\"", "\"update\"", "\"set\"",
		"\"asc\"", "\"desc\"", "\"union\"", "\"minus\"", "\"intersect\"", "HINT_SQL_COMMENT",
		"HINT_C_COMMENT", "\"truncate\"", "\"analyze\"", "\"create\"", "SEMICOLON", "\"for\"",
		"\"of\"", "\"nowait\"", "\"join\"", "\"with\"", "\"check\"", "\"option\"",
		"\"having\"", "\"connect\"", "\"start\"", "<279>", "\"unique\"", "\"select\"",
		"\"where\"", "\"table\"", "SQL_COMMENT", "C_COMMENT", "HASH_MARK", "HALF_CONCAT",
		"LETTER", "DIGIT", "DOLLAR", "UNDERSCORE", "COLON", "NEWLINE",
		"WS", "INDENT_IN", "INDENT_OUT", "FORMATTED_NL", "WS_LOOP",
	};

	/**
	 * Keywords that can never be an identifier or an alias.
	 */
	private static final int[] RESERVED_WORDS = {
		LITERAL_select, LITERAL_from, LITERAL_where, LITERAL_group, LITERAL_having, LITERAL_order, LITERAL_by,
		LITERAL_union, LITERAL_minus, LITERAL_intersect, LITERAL_and, LITERAL_or, LITERAL_not, LITERAL_in,
		LITERAL_is, LITERAL_null, LITERAL_like, LITERAL_likec, LITERAL_between, LITERAL_exists, LITERAL_connect,
		LITERAL_start, LITERAL_prior, LITERAL_case, LITERAL_when, LITERAL_then, LITERAL_else, LITERAL_end,
		LITERAL_on, LITERAL_join, LITERAL_inner, LITERAL_left, LITERAL_right, LITERAL_full, LITERAL_cross,
		LITERAL_natural, LITERAL_outer, LITERAL_using, LITERAL_into, LITERAL_values, LITERAL_set, LITERAL_as,
		LITERAL_all, LITERAL_distinct, LITERAL_unique, LITERAL_with, LITERAL_for, LITERAL_update, LITERAL_delete,
		LITERAL_insert, LITERAL_any, LITERAL_some, LITERAL_escape, LITERAL_partition, LITERAL_subpartition,
		LITERAL_sample, LITERAL_versions, LITERAL_returning, LITERAL_asc, LITERAL_desc, LITERAL_table,
		LITERAL_of, LITERAL_default
	};

	/**
	 * Hint names whose arguments are a table followed by indexes.
	 */
	private static final int[] INDEX_HINTS = {
		LITERAL_index, LITERAL_index_asc, LITERAL_index_combine, LITERAL_index_desc, LITERAL_index_ffs,
		LITERAL_index_join, LITERAL_index_ss, LITERAL_index_ss_desc, LITERAL_no_index, LITERAL_no_index_ffs,
		LITERAL_no_index_ss, LITERAL_no_parallel_index, LITERAL_use_nl_with_index, LITERAL_parallel_index
	};

	/**
	 * Hint names whose arguments are a list of tables.
	 */
	private static final int[] TABLES_HINTS = {
		LITERAL_use_nl, LITERAL_use_merge, LITERAL_use_hash, LITERAL_no_use_nl, LITERAL_no_use_merge,
		LITERAL_no_use_hash, LITERAL_leading
	};

	private static final boolean[] s_reserved = new boolean[_tokenNames.length];
	private static final boolean[] s_literal = new boolean[_tokenNames.length];

	static {
		for (int i = 0; i < RESERVED_WORDS.length; i++) {
			s_reserved[RESERVED_WORDS[i]] = true;
		}
		for (int i = 0; i < _tokenNames.length; i++) {
			s_literal[i] = _tokenNames[i].startsWith("\"");
		}
	}

	private static final int HINT_PLAIN = 0;
	private static final int HINT_TABLE = 1;
	private static final int HINT_TABLES = 2;
	private static final int HINT_INDEXES = 3;

	/**
	 * Time-out in seconds; -1 means none.
	 */
	private int m_timeOut = -1;
	private long m_deadline = 0;
	/**
	 * Deepest nesting of trial parses; -1 means no limit.
	 */
	private int m_maxGuessing = -1;
	private int m_consumed = 0;

	/**
	 * A part of the grammar tried ahead and undone if it does not match.
	 */
	private interface Trial<T> {
		T parse() throws RecognitionException, TokenStreamException;
	}

	public Oracle10Parser(TokenStream lexer) {
		this(lexer, 3);
	}

	protected Oracle10Parser(TokenStream lexer, int k) {
		super(lexer, k);
		tokenNames = _tokenNames;
	}

	public void setTimeOut(int timeOut) {
		m_timeOut = timeOut;
	}

	public void setMaxGussing(int maxGuessing) {
		m_maxGuessing = maxGuessing;
	}

	public void consume() throws TokenStreamException {
		super.consume();
		m_consumed++;
	}

	// ===================================================================================
	// entry rules
	// ===================================================================================

	/**
	 * One statement, optionally ended by a semicolon.
	 */
	public Statement statement_rule() throws RecognitionException, TokenStreamException {
		startRule();
		Statement statement;
		switch (LA(1)) {
		case LITERAL_select:
		case LITERAL_with:
		case PARENTHESIS_OPEN:
			statement = selectStatement();
			break;
		case LITERAL_insert:
			statement = insertStatement();
			break;
		case LITERAL_update:
			statement = updateStatement();
			break;
		case LITERAL_delete:
			statement = deleteStatement();
			break;
		case LITERAL_merge:
			statement = mergeStatement();
			break;
		default:
			statement = skipStatement();
			break;
		}
		endOfText();
		return statement;
	}

	/**
	 * A condition alone, as found in a WHERE clause.
	 */
	public Expression condition_rule() throws RecognitionException, TokenStreamException {
		startRule();
		Expression condition = condition();
		endOfText();
		return condition;
	}

	/**
	 * A query text, such as the text of a view.
	 */
	public ParserObject sub_query_rule() throws RecognitionException, TokenStreamException {
		startRule();
		SubQuery query = subQuery(true);
		endOfText();
		return query;
	}

	/**
	 * The text of a hint comment, without the comment marks.
	 */
	public ParserObject hints_rule() throws RecognitionException, TokenStreamException {
		startRule();
		Hints hints = new Hints();
		hints.setOffset(LT(1));
		while (LA(1) != EOF) {
			hints.addHint(hint());
		}
		return hints;
	}

	// ===================================================================================
	// helpers
	// ===================================================================================

	private void startRule() {
		m_deadline = m_timeOut > 0 ? System.currentTimeMillis() + m_timeOut * 1000L : 0;
	}

	private void checkTimeOut() {
		if (m_deadline > 0 && System.currentTimeMillis() > m_deadline) {
			throw new TimeOutParserException("Parser time-out (" + m_timeOut + " seconds)");
		}
	}

	private void endOfText() throws RecognitionException, TokenStreamException {
		if (LA(1) == SEMICOLON) {
			consume();
		}
		match(EOF);
	}

	private Token take() throws TokenStreamException {
		Token token = LT(1);
		consume();
		return token;
	}

	private Token take(int type) throws RecognitionException, TokenStreamException {
		Token token = LT(1);
		match(type);
		return token;
	}

	private boolean skipIf(int type) throws TokenStreamException {
		if (LA(1) == type) {
			consume();
			return true;
		}
		return false;
	}

	private RecognitionException error() throws TokenStreamException {
		return new NoViableAltException(LT(1), getFilename());
	}

	/**
	 * A token usable as a name: an identifier, a quoted name or a keyword that is not reserved.
	 */
	private static boolean isWord(int type) {
		if (type == IDENTIFIER_INTERNAL || type == DOUBLE_QUATED_STRING) {
			return true;
		}
		return type >= 0 && type < s_literal.length && s_literal[type] && !s_reserved[type];
	}

	/**
	 * Any word, reserved keywords included, as allowed after a dot.
	 */
	private static boolean isAnyWord(int type) {
		return type == IDENTIFIER_INTERNAL || type == DOUBLE_QUATED_STRING
				|| (type >= 0 && type < s_literal.length && s_literal[type]);
	}

	private Token word() throws RecognitionException, TokenStreamException {
		if (!isWord(LA(1))) {
			throw error();
		}
		return take();
	}

	private Token anyWord() throws RecognitionException, TokenStreamException {
		if (!isAnyWord(LA(1))) {
			throw error();
		}
		return take();
	}

	private boolean isText(int i, String text) throws TokenStreamException {
		return LA(i) == IDENTIFIER_INTERNAL && LT(i).getText().equalsIgnoreCase(text);
	}

	private static String upper(Token token) {
		return token.getText().toUpperCase(Locale.ENGLISH);
	}

	private boolean isEqualSign() throws TokenStreamException {
		return LA(1) == COMPARISON_OPERATOR && "=".equals(LT(1).getText());
	}

	private void matchEqualSign() throws RecognitionException, TokenStreamException {
		if (!isEqualSign()) {
			throw error();
		}
		consume();
	}

	/**
	 * Parses ahead; on a mismatch the input is put back and null returned. Beyond the guessing
	 * limit the alternative is taken without a trial, so a mismatch there fails the parse.
	 */
	private <T> T tryParse(Trial<T> trial) throws RecognitionException, TokenStreamException {
		if (m_maxGuessing >= 0 && inputState.guessing >= m_maxGuessing) {
			return trial.parse();
		}
		int mark = mark();
		int start = m_consumed;
		inputState.guessing++;
		T result;
		try {
			result = trial.parse();
		} catch (RecognitionException e) {
			result = null;
		} finally {
			inputState.guessing--;
		}
		int count = m_consumed - start;
		rewind(mark);
		m_consumed = start;
		if (result != null) {
			// take the matched tokens again, the marker of the trial is released by the rewind
			for (int i = 0; i < count; i++) {
				consume();
			}
		}
		return result;
	}

	private static Operator operator(Token token, String name) {
		Operator operator = new Operator();
		operator.setName(name);
		operator.setOffset(token);
		return operator;
	}

	private static OperatorBoolean operatorBoolean(Token token, String name) {
		OperatorBoolean operator = new OperatorBoolean();
		operator.setName(name);
		operator.setOffset(token);
		return operator;
	}

	private boolean isSubQueryStart(int i) throws TokenStreamException {
		return LA(i) == LITERAL_select || LA(i) == LITERAL_with;
	}

	private boolean isSetOperator(int type) {
		return type == LITERAL_union || type == LITERAL_minus || type == LITERAL_intersect;
	}

	private static Hints hintsOf(Token keyword) {
		return HintsFactory.getHints((TokenEnhanced) keyword);
	}

	// ===================================================================================
	// statements
	// ===================================================================================

	private Select selectStatement() throws RecognitionException, TokenStreamException {
		Select select = new Select();
		select.setOffset(LT(1));
		select.setSubQuery(subQuery(false));
		while (true) {
			if (LA(1) == LITERAL_order) {
				select.setOrderBy(orderBys());
			} else if (LA(1) == LITERAL_for && LA(2) == LITERAL_update) {
				select.setForUpdate(forUpdate());
			} else {
				break;
			}
		}
		return select;
	}

	private Insert insertStatement() throws RecognitionException, TokenStreamException {
		Token keyword = take(LITERAL_insert);
		Insert insert = new Insert();
		insert.setOffset(keyword);
		insert.setHints(hintsOf(keyword));

		if (LA(1) == LITERAL_all || LA(1) == LITERAL_first) {
			insert.setMulti(true);
			insert.setMultiAction(upper(take()));
			if (LA(1) == LITERAL_when) {
				insert.setConditionalInsert(true);
				while (LA(1) == LITERAL_when) {
					InsertConditionValuesMultiList branch = new InsertConditionValuesMultiList();
					branch.setOffset(take());
					branch.setCondition(condition());
					match(LITERAL_then);
					branch.setInsertValues(intoClauses());
					insert.addInsertConditionValues(branch);
				}
				if (skipIf(LITERAL_else)) {
					insert.setElseConditionInsertValues(intoClauses());
				}
			} else {
				insert.setInsertValues(intoClauses());
			}
			insert.setMultiSubQuery(subQuery(true));
		} else {
			InsertValuesMultiLists lists = new InsertValuesMultiLists();
			lists.setOffset(LT(1));
			lists.addValues(intoClause(false));
			insert.setInsertValues(lists);
		}
		return insert;
	}

	/**
	 * The INTO parts of a multi-table insert.
	 */
	private InsertValuesMultiLists intoClauses() throws RecognitionException, TokenStreamException {
		InsertValuesMultiLists lists = new InsertValuesMultiLists();
		lists.setOffset(LT(1));
		do {
			lists.addValues(intoClause(true));
		} while (LA(1) == LITERAL_into);
		return lists;
	}

	/**
	 * INTO table [(columns)] followed by VALUES (...) or, for a single-table insert, a query.
	 */
	private InsertValues intoClause(boolean multi) throws RecognitionException, TokenStreamException {
		Token into = take(LITERAL_into);
		FromSimple table = dmlTableReference();
		List<Column> columns = new ArrayList<>();
		if (LA(1) == PARENTHESIS_OPEN && !isSubQueryStart(2) && LA(2) != PARENTHESIS_OPEN) {
			consume();
			do {
				columns.add(column());
			} while (skipIf(COMMA));
			match(PARENTHESIS_CLOSE);
		}

		InsertValues values;
		if (LA(1) == LITERAL_values) {
			InsertVaulesList list = new InsertVaulesList();
			list.setOffset(take());
			if (skipIf(PARENTHESIS_OPEN)) {
				do {
					list.addValue(expression());
				} while (skipIf(COMMA));
				match(PARENTHESIS_CLOSE);
			} else {
				list.addValue(expression());
			}
			if (isReturning()) {
				list.setReturnValues(returning());
			}
			values = list;
		} else if (multi) {
			InsertVaulesList list = new InsertVaulesList();
			list.setOffset(into);
			values = list;
		} else {
			InsertValuesSubQuery query = new InsertValuesSubQuery();
			query.setOffset(into);
			query.setSubQuery(subQuery(true));
			values = query;
		}
		values.setTable(table);
		for (Column column : columns) {
			values.addColumn(column);
		}
		return values;
	}

	private Update updateStatement() throws RecognitionException, TokenStreamException {
		Token keyword = take(LITERAL_update);
		Update update = new Update();
		update.setOffset(keyword);
		update.setHints(hintsOf(keyword));
		update.setTable(dmlTableReference());

		UpdateSet set = new UpdateSet();
		set.setOffset(take(LITERAL_set));
		do {
			set.addUpdateSetItems(updateSetItem());
		} while (skipIf(COMMA));
		update.SetUpdateSet(set);

		if (LA(1) == LITERAL_where) {
			Token where = take();
			if (LA(1) == LITERAL_current && LA(2) == LITERAL_of) {
				// WHERE CURRENT OF cursor: no condition to keep
				consume();
				consume();
				word();
			} else {
				update.setCondition(following(where, condition()));
			}
		}
		if (isReturning()) {
			update.setReturnValues(returning());
		}
		return update;
	}

	private UpdateSetItem updateSetItem() throws RecognitionException, TokenStreamException {
		Token start = LT(1);
		UpdateSetItem item;
		if (LA(1) == LITERAL_value && LA(2) == PARENTHESIS_OPEN) {
			UpdateSetItemValue value = new UpdateSetItemValue();
			consume();
			consume();
			value.setAlias(word().getText());
			match(PARENTHESIS_CLOSE);
			item = value;
		} else {
			UpdateSetItemReg reg = new UpdateSetItemReg();
			if (skipIf(PARENTHESIS_OPEN)) {
				do {
					reg.addColumn(column());
				} while (skipIf(COMMA));
				match(PARENTHESIS_CLOSE);
			} else {
				reg.addColumn(column());
			}
			item = reg;
		}
		item.setOffset(start);
		matchEqualSign();
		Expression value = expression();
		if (value instanceof SubQuery) {
			item.setSubQuery(value);
		} else {
			item.setExpression(value);
		}
		return item;
	}

	private Delete deleteStatement() throws RecognitionException, TokenStreamException {
		Token keyword = take(LITERAL_delete);
		Delete delete = new Delete();
		delete.setOffset(keyword);
		delete.setHints(hintsOf(keyword));
		skipIf(LITERAL_from);
		delete.setTable(dmlTableReference());
		if (LA(1) == LITERAL_where) {
			Token where = take();
			if (LA(1) == LITERAL_current && LA(2) == LITERAL_of) {
				consume();
				consume();
				word();
			} else {
				delete.setCondition(following(where, condition()));
			}
		}
		if (isReturning()) {
			delete.setReturnValues(returning());
		}
		return delete;
	}

	private Merge mergeStatement() throws RecognitionException, TokenStreamException {
		Token keyword = take(LITERAL_merge);
		Merge merge = new Merge();
		merge.setOffset(keyword);
		merge.setHints(hintsOf(keyword));
		match(LITERAL_into);
		merge.setIntoTable(dmlTableReference());
		match(LITERAL_using);
		merge.setUsingTable(dmlTableReference());
		match(LITERAL_on);
		merge.setCondition(condition());

		while (LA(1) == LITERAL_when) {
			consume();
			if (skipIf(LITERAL_not)) {
				match(LITERAL_matched);
				match(LITERAL_then);
				MergeInsert mergeInsert = new MergeInsert();
				mergeInsert.setOffset(take(LITERAL_insert));
				if (skipIf(PARENTHESIS_OPEN)) {
					do {
						mergeInsert.addColumn(column());
					} while (skipIf(COMMA));
					match(PARENTHESIS_CLOSE);
				}
				match(LITERAL_values);
				match(PARENTHESIS_OPEN);
				do {
					mergeInsert.addExpression(expression());
				} while (skipIf(COMMA));
				match(PARENTHESIS_CLOSE);
				if (skipIf(LITERAL_where)) {
					mergeInsert.setCondition(condition());
				}
				merge.setMergeInsert(mergeInsert);
			} else {
				match(LITERAL_matched);
				match(LITERAL_then);
				MergeUpdate mergeUpdate = new MergeUpdate();
				mergeUpdate.setOffset(take(LITERAL_update));
				match(LITERAL_set);
				do {
					MergeColumnExpression item = new MergeColumnExpression();
					item.setOffset(LT(1));
					item.setColumn(column());
					matchEqualSign();
					item.setExpression(expression());
					mergeUpdate.addColumnExpression(item);
				} while (skipIf(COMMA));
				if (skipIf(LITERAL_where)) {
					mergeUpdate.setUpdateCondition(condition());
				}
				if (LA(1) == LITERAL_delete && LA(2) == LITERAL_where) {
					consume();
					consume();
					mergeUpdate.setUpdateDeleteCondition(condition());
				}
				merge.setMergeUpdate(mergeUpdate);
			}
		}
		return merge;
	}

	/**
	 * Any other statement (DDL, PL/SQL calls...) is kept as text only.
	 */
	private Skip skipStatement() throws RecognitionException, TokenStreamException {
		Skip skip = new Skip();
		skip.setOffset(LT(1));
		if (LA(1) == EOF) {
			throw error();
		}
		skip.setType(upper(LT(1)));
		while (LA(1) != EOF && !(LA(1) == SEMICOLON && LA(2) == EOF)) {
			skip.appendRest(take().getText());
		}
		return skip;
	}

	private boolean isReturning() throws TokenStreamException {
		return LA(1) == LITERAL_returning || isText(1, "RETURN");
	}

	/**
	 * RETURNING expressions [BULK COLLECT] INTO data items.
	 */
	private ReturnValues returning() throws RecognitionException, TokenStreamException {
		ReturnValues values = new ReturnValues();
		values.setOffset(take());
		do {
			values.addReturnExpression(expression());
		} while (skipIf(COMMA));
		if (isText(1, "BULK")) {
			consume();
			if (!isText(1, "COLLECT")) {
				throw error();
			}
			consume();
		}
		match(LITERAL_into);
		do {
			values.addReturnDataItem(expression());
		} while (skipIf(COMMA));
		return values;
	}

	// ===================================================================================
	// queries
	// ===================================================================================

	/**
	 * [WITH ...] query blocks joined by set operators, with an optional ORDER BY when allowed.
	 */
	private SubQuery subQuery(boolean withOrderBy) throws RecognitionException, TokenStreamException {
		List<SubQueryWith> withs = null;
		if (LA(1) == LITERAL_with) {
			withs = withClause();
		}
		SubQuery first = subQueryTerm();
		SubQuery result = first;
		if (isSetOperator(LA(1))) {
			SetsOperations operations = new SetsOperations();
			operations.setFormatInfo(first.getFormatInfo());
			operations.setSubQuery(first);
			while (isSetOperator(LA(1))) {
				Token token = take();
				String name = upper(token);
				if (LA(1) == LITERAL_all) {
					consume();
					name = name + " ALL";
				}
				SetsOperator operator = new SetsOperator();
				operator.setName(name);
				operator.setOffset(token);
				SetsOperation operation = new SetsOperation();
				operation.setOffset(token);
				operation.setOperator(operator);
				operation.setSubQuery(subQueryTerm());
				operations.addSetOperation(operation);
			}
			operations.setEnd(LT(1));
			result = operations;
		}
		if (withOrderBy && LA(1) == LITERAL_order) {
			result.setOrderBy(orderBys());
			result.setEnd(LT(1));
		}
		if (withs != null) {
			for (SubQueryWith with : withs) {
				result.addWithSubQuery(with);
			}
		}
		return result;
	}

	private SubQuery subQueryTerm() throws RecognitionException, TokenStreamException {
		if (LA(1) == PARENTHESIS_OPEN) {
			consume();
			SubQuery query = subQuery(true);
			match(PARENTHESIS_CLOSE);
			return query;
		}
		return queryBlock();
	}

	private List<SubQueryWith> withClause() throws RecognitionException, TokenStreamException {
		List<SubQueryWith> withs = new ArrayList<>();
		match(LITERAL_with);
		do {
			Token name = word();
			SubQueryWith with = new SubQueryWith();
			with.setOffset(name);
			with.setName(name.getText());
			Table table = new Table();
			table.setOffset(name);
			table.setTableName(name.getText());
			with.setTable(table);
			match(LITERAL_as);
			match(PARENTHESIS_OPEN);
			with.setQuery(subQuery(true));
			match(PARENTHESIS_CLOSE);
			withs.add(with);
		} while (skipIf(COMMA));
		return withs;
	}

	/**
	 * SELECT [hints] list [INTO ...] FROM ... [WHERE ...] [hierarchical] [GROUP BY ...] [HAVING ...]
	 */
	private SubQuery queryBlock() throws RecognitionException, TokenStreamException {
		checkTimeOut();
		Token select = take(LITERAL_select);
		SubQuery query = new SubQuery();
		query.setOffset(select);
		query.setHints(hintsOf(select));
		query.setSelectedValues(selectedValues());
		if (LA(1) == LITERAL_into || isText(1, "BULK")) {
			query.setIntoValues(intoValues());
		}
		query.setFroms(froms());
		if (LA(1) == LITERAL_where) {
			Where where = new Where();
			where.setOffset(take());
			where.setCondtion(condition());
			query.setWhere(where);
		}
		while (true) {
			int la = LA(1);
			if (la == LITERAL_connect || (la == LITERAL_start && LA(2) == LITERAL_with)) {
				query.setHierarchical(hierarchical());
			} else if (la == LITERAL_group && LA(2) == LITERAL_by) {
				query.setGrouping(groupBys());
			} else if (la == LITERAL_having) {
				Having having = new Having();
				having.setOffset(take());
				having.setCondition(condition());
				query.setHaving(having);
			} else {
				break;
			}
		}
		query.setEnd(LT(1));
		return query;
	}

	private SelectedValues selectedValues() throws RecognitionException, TokenStreamException {
		SelectedValues values = new SelectedValues();
		values.setOffset(LT(1));
		if (skipIf(LITERAL_distinct)) {
			values.setSelectDistinct(true);
		} else if (skipIf(LITERAL_unique)) {
			values.setSelectUnique(true);
		} else if (skipIf(LITERAL_all)) {
			values.setSelectAll(true);
		}
		int position = 0;
		do {
			SelectedValue value = selectedValue();
			value.setPositionInSelectList(++position);
			values.addSelected(value);
		} while (skipIf(COMMA));
		return values;
	}

	private SelectedValue selectedValue() throws RecognitionException, TokenStreamException {
		Token start = LT(1);
		if (LA(1) == ASTERISK) {
			SelectedValueAll all = new SelectedValueAll();
			all.setOffset(take());
			return all;
		}
		// [schema.]table.*
		int stars = 0;
		if (isWord(LA(1)) && LA(2) == DOT) {
			if (LA(3) == ASTERISK) {
				stars = 1;
			} else if (isAnyWord(LA(3)) && LA(4) == DOT && LA(5) == ASTERISK) {
				stars = 2;
			}
		}
		if (stars > 0) {
			Table table = new Table();
			table.setOffset(start);
			if (stars == 2) {
				table.setSchemaName(take().getText());
				match(DOT);
			}
			table.setTableName(take().getText());
			match(DOT);
			match(ASTERISK);
			SelectedValueTableAll tableAll = new SelectedValueTableAll();
			tableAll.setOffset(start);
			tableAll.setTable(table);
			return tableAll;
		}

		SelectedValueExpression value = new SelectedValueExpression();
		value.setOffset(start);
		value.setExpression(expression());
		if (skipIf(LITERAL_as)) {
			value.setAs(true);
			value.setAlias(anyWord().getText());
		} else if (isWord(LA(1)) && !isText(1, "BULK")) {
			value.setAlias(take().getText());
		}
		return value;
	}

	private IntoValues intoValues() throws RecognitionException, TokenStreamException {
		IntoValues into = new IntoValues();
		into.setOffset(LT(1));
		if (isText(1, "BULK")) {
			consume();
			if (!isText(1, "COLLECT")) {
				throw error();
			}
			consume();
		}
		match(LITERAL_into);
		do {
			into.addValue(expression());
		} while (skipIf(COMMA));
		return into;
	}

	private SubQueryHierarchical hierarchical() throws RecognitionException, TokenStreamException {
		SubQueryHierarchical hierarchical = new SubQueryHierarchical();
		hierarchical.setOffset(LT(1));
		if (LA(1) == LITERAL_start) {
			Token start = take();
			match(LITERAL_with);
			hierarchical.setStartCondition(following(start, condition()));
			hierarchical.setStartPartFirst(true);
			connectBy(hierarchical);
		} else {
			connectBy(hierarchical);
			if (LA(1) == LITERAL_start && LA(2) == LITERAL_with) {
				Token start = take();
				consume();
				hierarchical.setStartCondition(following(start, condition()));
			}
		}
		return hierarchical;
	}

	private void connectBy(SubQueryHierarchical hierarchical) throws RecognitionException, TokenStreamException {
		Token connect = take(LITERAL_connect);
		match(LITERAL_by);
		if (skipIf(LITERAL_nocycle)) {
			hierarchical.setNoCycle(true);
		}
		hierarchical.setCondition(following(connect, condition()));
	}

	private GroupBys groupBys() throws RecognitionException, TokenStreamException {
		GroupBys groups = new GroupBys();
		groups.setOffset(take(LITERAL_group));
		match(LITERAL_by);
		do {
			GroupBy group = new GroupBy();
			group.setOffset(LT(1));
			group.setGroupByData(groupingElement());
			groups.addGrouping(group);
		} while (skipIf(COMMA));
		return groups;
	}

	/**
	 * An expression, ROLLUP / CUBE (...), GROUPING SETS (...) or the empty set ().
	 */
	private ParserObject groupingElement() throws RecognitionException, TokenStreamException {
		Token start = LT(1);
		if ((LA(1) == LITERAL_rollup || LA(1) == LITERAL_cube) && LA(2) == PARENTHESIS_OPEN) {
			GroupByRollupCube rollup = new GroupByRollupCube();
			rollup.setOffset(start);
			rollup.setRollup(LA(1) == LITERAL_rollup);
			consume();
			rollup.setExpressionsList(groupingList());
			return rollup;
		}
		if (LA(1) == LITERAL_grouping && LA(2) == LITERAL_sets) {
			GroupByGroupingSets sets = new GroupByGroupingSets();
			sets.setOffset(start);
			consume();
			consume();
			match(PARENTHESIS_OPEN);
			do {
				sets.addExpressionsList(groupingElement());
			} while (skipIf(COMMA));
			match(PARENTHESIS_CLOSE);
			return sets;
		}
		if (LA(1) == PARENTHESIS_OPEN && LA(2) == PARENTHESIS_CLOSE) {
			ExpressionsLists empty = new ExpressionsLists();
			empty.setOffset(start);
			consume();
			consume();
			return empty;
		}
		return expression();
	}

	private ExpressionsLists groupingList() throws RecognitionException, TokenStreamException {
		ExpressionsLists list = new ExpressionsLists();
		list.setOffset(take(PARENTHESIS_OPEN));
		do {
			list.addExpression(groupingElement());
		} while (skipIf(COMMA));
		match(PARENTHESIS_CLOSE);
		return list;
	}

	private OrderBys orderBys() throws RecognitionException, TokenStreamException {
		OrderBys orders = new OrderBys();
		orders.setOffset(take(LITERAL_order));
		if (skipIf(LITERAL_siblings)) {
			orders.setSibling(true);
		}
		match(LITERAL_by);
		do {
			orders.addOrderByElement(orderBy());
		} while (skipIf(COMMA));
		return orders;
	}

	/**
	 * expression [ASC | DESC] [NULLS FIRST | NULLS LAST]
	 */
	private OrderBy orderBy() throws RecognitionException, TokenStreamException {
		OrderBy order = new OrderBy();
		order.setOffset(LT(1));
		order.setExpression(expression());
		if (skipIf(LITERAL_asc)) {
			order.setAsc(true);
		} else if (skipIf(LITERAL_desc)) {
			order.setDesc(true);
		}
		if (LA(1) == LITERAL_nulls && (LA(2) == LITERAL_first || LA(2) == LITERAL_last)) {
			consume();
			consume();
		}
		return order;
	}

	/**
	 * ORDER BY items of an aggregate's WITHIN GROUP, KEEP or XMLAGG part.
	 */
	private List<OrderBy> orderByItems() throws RecognitionException, TokenStreamException {
		List<OrderBy> items = new ArrayList<>();
		match(LITERAL_order);
		skipIf(LITERAL_siblings);
		match(LITERAL_by);
		do {
			items.add(orderBy());
		} while (skipIf(COMMA));
		return items;
	}

	private ForUpdate forUpdate() throws RecognitionException, TokenStreamException {
		ForUpdate forUpdate = new ForUpdate();
		forUpdate.setOffset(take(LITERAL_for));
		match(LITERAL_update);
		if (skipIf(LITERAL_of)) {
			do {
				forUpdate.addColumn(column());
			} while (skipIf(COMMA));
		}
		if (skipIf(LITERAL_nowait)) {
			forUpdate.setNoWait();
		} else if (LA(1) == LITERAL_wait) {
			consume();
			forUpdate.setWait(Integer.parseInt(take(NUMBER).getText()));
		} else if (LA(1) == LITERAL_skip && LA(2) == LITERAL_locked) {
			consume();
			consume();
			forUpdate.setSkip(true);
		}
		return forUpdate;
	}

	// ===================================================================================
	// FROM clause
	// ===================================================================================

	private Froms froms() throws RecognitionException, TokenStreamException {
		Froms froms = new Froms();
		froms.setOffset(take(LITERAL_from));
		do {
			From from = fromItem();
			from.setIndex(froms.addFromEntry(from));
			from.setFather(froms);
		} while (skipIf(COMMA));
		return froms;
	}

	private boolean isJoinStart() throws TokenStreamException {
		switch (LA(1)) {
		case LITERAL_join:
		case LITERAL_inner:
		case LITERAL_cross:
		case LITERAL_natural:
			return true;
		case LITERAL_left:
		case LITERAL_right:
		case LITERAL_full:
			return LA(2) == LITERAL_join || LA(2) == LITERAL_outer;
		default:
			return false;
		}
	}

	/**
	 * A table reference, or a chain of ANSI joins kept as one FromComplex.
	 */
	private From fromItem() throws RecognitionException, TokenStreamException {
		From first = tableReference();
		if (!isJoinStart()) {
			return first;
		}
		FromComplex complex = new FromComplex();
		complex.setFormatInfo(first.getFormatInfo());
		FromComplexAnsiJoin firstJoin = new FromComplexAnsiJoin(first);
		firstJoin.setFormatInfo(first.getFormatInfo());
		complex.addFromEntry(firstJoin);
		firstJoin.setFather(complex);

		while (isJoinStart()) {
			Token joinToken = LT(1);
			if (skipIf(LITERAL_natural) || skipIf(LITERAL_cross) || skipIf(LITERAL_inner)) {
				if (LA(1) == LITERAL_inner || LA(1) == LITERAL_left || LA(1) == LITERAL_right || LA(1) == LITERAL_full) {
					consume();
				}
			} else if (LA(1) != LITERAL_join) {
				consume();
			}
			skipIf(LITERAL_outer);
			match(LITERAL_join);

			FromComplexAnsiJoin join = new FromComplexAnsiJoin(tableReference());
			join.setOffset(joinToken);
			if (LA(1) == LITERAL_partition && LA(2) == LITERAL_by) {
				consume();
				consume();
				if (skipIf(PARENTHESIS_OPEN)) {
					do {
						join.addPartitionExpression(expression());
					} while (skipIf(COMMA));
					match(PARENTHESIS_CLOSE);
				} else {
					do {
						join.addPartitionExpression(expression());
					} while (skipIf(COMMA));
				}
			}
			if (skipIf(LITERAL_on)) {
				join.addCondition(condition());
			} else if (skipIf(LITERAL_using)) {
				match(PARENTHESIS_OPEN);
				do {
					join.addUsingColumns(column());
				} while (skipIf(COMMA));
				match(PARENTHESIS_CLOSE);
			}
			complex.addFromEntry(join);
			join.setFather(complex);
		}
		return complex;
	}

	/**
	 * A single table reference of a DML statement.
	 */
	private FromSimple dmlTableReference() throws RecognitionException, TokenStreamException {
		From from = tableReference();
		if (!(from instanceof FromSimple)) {
			throw error();
		}
		return (FromSimple) from;
	}

	/**
	 * [ONLY] table | (query) | TABLE (collection) | (join), with sample, flashback and alias.
	 */
	private From tableReference() throws RecognitionException, TokenStreamException {
		Token start = LT(1);
		FromSimple from;
		boolean only = false;
		if (LA(1) == LITERAL_only && LA(2) == PARENTHESIS_OPEN) {
			consume();
			only = true;
		}

		if (LA(1) == LITERAL_table && LA(2) == PARENTHESIS_OPEN) {
			FromSimpleCollection collection = new FromSimpleCollection();
			consume();
			consume();
			collection.setCollectionData(expression());
			match(PARENTHESIS_CLOSE);
			if (LA(1) == PARENTHESIS_OPEN && LA(2) == PLUS && LA(3) == PARENTHESIS_CLOSE) {
				consume();
				consume();
				consume();
				collection.setPlus(true);
			}
			from = collection;
		} else if (LA(1) == PARENTHESIS_OPEN) {
			SubQuery query = null;
			if (isSubQueryStart(2)) {
				consume();
				query = subQueryInFrom();
			} else {
				query = tryParse(() -> {
					match(PARENTHESIS_OPEN);
					return subQueryInFrom();
				});
			}
			if (query == null) {
				// a parenthesized join
				consume();
				From inner = fromItem();
				match(PARENTHESIS_CLOSE);
				return inner;
			}
			FromSubQuery subQuery = new FromSubQuery();
			subQuery.setSubQuery(query);
			from = subQuery;
		} else {
			FromSimpleTable table = new FromSimpleTable();
			table.setTableName(tableName());
			if (LA(1) == AT) {
				table.setDbLink(dbLink());
			}
			if ((LA(1) == LITERAL_partition || LA(1) == LITERAL_subpartition) && LA(2) == PARENTHESIS_OPEN) {
				boolean sub = LA(1) == LITERAL_subpartition;
				consume();
				consume();
				String name = word().getText();
				match(PARENTHESIS_CLOSE);
				if (sub) {
					table.setSubPartition(name);
				} else {
					table.setPartition(name);
				}
			}
			if (LA(1) == LITERAL_sample) {
				consume();
				if (skipIf(LITERAL_block)) {
					table.setSampleBlock(true);
				}
				match(PARENTHESIS_OPEN);
				table.setSamplePercent(expression());
				if (skipIf(COMMA)) {
					table.setSamplePercentSecondArg(expression());
				}
				match(PARENTHESIS_CLOSE);
				if (skipIf(LITERAL_seed)) {
					match(PARENTHESIS_OPEN);
					table.setSampleSeed(expression());
					match(PARENTHESIS_CLOSE);
				}
			}
			from = table;
		}
		if (only) {
			from.setOnly(true);
		}
		from.setOffset(start);

		FlashBack flashBack = flashBack();
		if (flashBack != null) {
			from.setFlashBack(flashBack);
		}
		if (isWord(LA(1)) && !isAliasStop()) {
			Token alias = take();
			from.setAlias(alias.getText());
			from.setEnd(alias);
		}
		return from;
	}

	private SubQuery subQueryInFrom() throws RecognitionException, TokenStreamException {
		SubQuery query = subQuery(true);
		if (LA(1) == LITERAL_with) {
			consume();
			if (LA(1) == LITERAL_read) {
				consume();
				match(LITERAL_only);
				query.setWithReadOnly(true);
			} else {
				match(LITERAL_check);
				match(LITERAL_option);
				query.setWithCheckOption(true);
				if (skipIf(LITERAL_constraint)) {
					query.setConstraint(word().getText());
				}
			}
		}
		match(PARENTHESIS_CLOSE);
		return query;
	}

	/**
	 * Words that follow a table reference and so are never its alias.
	 */
	private boolean isAliasStop() throws TokenStreamException {
		return isText(1, "RETURN") || isText(1, "LOG") || isText(1, "MODEL") || isText(1, "PIVOT")
				|| isText(1, "UNPIVOT");
	}

	/**
	 * [VERSIONS BETWEEN SCN|TIMESTAMP low AND high] [AS OF SCN|TIMESTAMP expr]; only kept when
	 * the AS OF part is present.
	 */
	private FlashBack flashBack() throws RecognitionException, TokenStreamException {
		if (!(LA(1) == LITERAL_versions && LA(2) == LITERAL_between) && !(LA(1) == LITERAL_as && LA(2) == LITERAL_of)) {
			return null;
		}
		FlashBack flashBack = new FlashBack();
		flashBack.setOffset(LT(1));
		boolean asOf = false;
		if (LA(1) == LITERAL_versions) {
			consume();
			consume();
			flashBack.setBoundsType(upper(take()));
			flashBack.setLowerBound(expression());
			match(LITERAL_and);
			flashBack.setUpperBound(expression());
		}
		if (LA(1) == LITERAL_as && LA(2) == LITERAL_of) {
			consume();
			consume();
			flashBack.setAsOfType(upper(take()));
			flashBack.setAsOf(expression());
			asOf = true;
		}
		return asOf ? flashBack : null;
	}

	/**
	 * [schema.]name
	 */
	private Table tableName() throws RecognitionException, TokenStreamException {
		Table table = new Table();
		Token first = word();
		table.setOffset(first);
		if (LA(1) == DOT && isAnyWord(LA(2))) {
			consume();
			table.setSchemaName(first.getText());
			table.setTableName(take().getText());
		} else {
			table.setTableName(first.getText());
		}
		return table;
	}

	/**
	 * @database[.domain...][@connect_descriptor]
	 */
	private DbLink dbLink() throws RecognitionException, TokenStreamException {
		DbLink link = new DbLink();
		link.setOffset(take(AT));
		link.setDatabaseName(anyWord().getText());
		if (LA(1) == DOT) {
			StringBuilder domains = new StringBuilder();
			while (skipIf(DOT)) {
				if (domains.length() > 0) {
					domains.append('.');
				}
				domains.append(anyWord().getText());
			}
			link.setDomains(domains.toString());
		}
		if (skipIf(AT)) {
			link.setConnectDescriptor(anyWord().getText());
		}
		if (skipIf(EXCLAMATION_MARK)) {
			link.setExlamationMark(true);
		}
		return link;
	}

	// ===================================================================================
	// conditions
	// ===================================================================================

	private ExpressionBoolean condition() throws RecognitionException, TokenStreamException {
		ExpressionBoolean first = andCondition();
		if (LA(1) != LITERAL_or) {
			return first;
		}
		ExpressionBooleanLogic or = new ExpressionBooleanLogic();
		or.setFormatInfo(first.getFormatInfo());
		or.setOperator(operatorBoolean(LT(1), "OR"));
		or.addArgument(first);
		while (LA(1) == LITERAL_or) {
			or.addArgument(following(take(), andCondition()));
		}
		return or;
	}

	private ExpressionBoolean andCondition() throws RecognitionException, TokenStreamException {
		ExpressionBoolean first = notCondition();
		if (LA(1) != LITERAL_and) {
			return first;
		}
		ExpressionBooleanLogic and = new ExpressionBooleanLogic();
		and.setFormatInfo(first.getFormatInfo());
		and.setOperator(operatorBoolean(LT(1), "AND"));
		and.addArgument(first);
		while (LA(1) == LITERAL_and) {
			and.addArgument(following(take(), notCondition()));
		}
		return and;
	}

	/**
	 * Places a condition at the keyword before it (AND, OR, WHERE, CONNECT, START), so the new
	 * line the model's format marks put at the condition falls next to that keyword.
	 */
	private static ExpressionBoolean following(Token keyword, ExpressionBoolean condition) {
		condition.setOffset(keyword);
		return condition;
	}

	private ExpressionBoolean notCondition() throws RecognitionException, TokenStreamException {
		if (LA(1) == LITERAL_not) {
			Token not = take();
			ExpressionBooleanUnary unary = new ExpressionBooleanUnary();
			unary.setOffset(not);
			unary.setOperator(operatorBoolean(not, "NOT"));
			unary.addArgument(notCondition());
			return unary;
		}
		return predicate();
	}

	/**
	 * Tokens that continue an expression, so a parenthesis before them closed an expression and
	 * not a condition.
	 */
	private static boolean isExpressionContinuation(int type) {
		switch (type) {
		case PLUS:
		case MINUS:
		case ASTERISK:
		case SLASH:
		case CONCAT:
		case COMPARISON_OPERATOR:
		case NOT_EQUAL:
		case LITERAL_in:
		case LITERAL_not:
		case LITERAL_between:
		case LITERAL_like:
		case LITERAL_likec:
		case LITERAL_is:
			return true;
		default:
			return false;
		}
	}

	private ExpressionBoolean predicate() throws RecognitionException, TokenStreamException {
		checkTimeOut();
		if (LA(1) == LITERAL_exists) {
			Token exists = take();
			ExpressionBooleanExists expression = new ExpressionBooleanExists();
			expression.setOffset(exists);
			expression.setOperator(operator(exists, "EXISTS"));
			match(PARENTHESIS_OPEN);
			expression.addArgument(subQuery(true));
			match(PARENTHESIS_CLOSE);
			return expression;
		}
		if (LA(1) == PARENTHESIS_OPEN && !isSubQueryStart(2)) {
			ExpressionBoolean inner = tryParse(() -> {
				match(PARENTHESIS_OPEN);
				ExpressionBoolean condition = condition();
				match(PARENTHESIS_CLOSE);
				if (isExpressionContinuation(LA(1))) {
					throw error();
				}
				return condition;
			});
			if (inner != null) {
				return inner;
			}
		}
		return predicateRest(expression());
	}

	/**
	 * The part of a simple condition after its left expression.
	 */
	private ExpressionBoolean predicateRest(Expression left) throws RecognitionException, TokenStreamException {
		if (LA(1) == COMPARISON_OPERATOR || LA(1) == NOT_EQUAL) {
			Token op = take();
			if (LA(1) == LITERAL_any || LA(1) == LITERAL_some || LA(1) == LITERAL_all) {
				ExpressionQuantifiedBoolean quantified = new ExpressionQuantifiedBoolean();
				quantified.setFormatInfo(left.getFormatInfo());
				quantified.setOperator(operator(op, op.getText()));
				quantified.setQuantifyString(upper(take()));
				quantified.addArgument(left);
				quantified.addArgument(parenthesizedListOrQuery());
				return quantified;
			}
			ExpressionBooleanUnit unit = new ExpressionBooleanUnit();
			unit.setFormatInfo(left.getFormatInfo());
			unit.setOperator(operator(op, op.getText()));
			unit.addArgument(left);
			unit.addArgument(expression());
			return unit;
		}

		Token opToken = LT(1);
		String not = "";
		if (LA(1) == LITERAL_not
				&& (LA(2) == LITERAL_in || LA(2) == LITERAL_between || LA(2) == LITERAL_like || LA(2) == LITERAL_likec)) {
			consume();
			not = "NOT ";
		}
		switch (LA(1)) {
		case LITERAL_in: {
			consume();
			ExpressionBooleanIn in = new ExpressionBooleanIn();
			in.setFormatInfo(left.getFormatInfo());
			in.setOperator(operator(opToken, not + "IN"));
			in.addArgument(left);
			if (LA(1) == PARENTHESIS_OPEN && !isSubQueryStart(2)) {
				SubQuery query = null;
				if (LA(2) == PARENTHESIS_OPEN) {
					query = tryParse(() -> {
						match(PARENTHESIS_OPEN);
						SubQuery q = subQuery(true);
						match(PARENTHESIS_CLOSE);
						return q;
					});
				}
				if (query != null) {
					in.addArgument(query);
				} else {
					in.setList(true);
					consume();
					do {
						in.addArgument(expression());
					} while (skipIf(COMMA));
					match(PARENTHESIS_CLOSE);
				}
			} else if (LA(1) == PARENTHESIS_OPEN) {
				consume();
				in.addArgument(subQuery(true));
				match(PARENTHESIS_CLOSE);
			} else {
				in.addArgument(expression());
			}
			return in;
		}
		case LITERAL_between: {
			consume();
			ExpressionBooleanBetween between = new ExpressionBooleanBetween();
			between.setFormatInfo(left.getFormatInfo());
			between.setOperator(operator(opToken, not + "BETWEEN"));
			between.addArgument(left);
			between.addArgument(expression());
			match(LITERAL_and);
			between.addArgument(expression());
			return between;
		}
		case LITERAL_like:
		case LITERAL_likec: {
			String name = not + upper(take());
			ExpressionBooleanLike like = new ExpressionBooleanLike();
			like.setFormatInfo(left.getFormatInfo());
			like.setOperator(operator(opToken, name));
			like.addArgument(left);
			like.addArgument(expression());
			if (skipIf(LITERAL_escape)) {
				like.setEscapeExpression(expression());
			}
			return like;
		}
		case LITERAL_is: {
			consume();
			String name = "IS ";
			if (skipIf(LITERAL_not)) {
				name = name + "NOT ";
			}
			int la = LA(1);
			if (la != LITERAL_null && la != LITERAL_nan && la != LITERAL_infinite) {
				throw error();
			}
			name = name + upper(take());
			ExpressionBooleanIs is = new ExpressionBooleanIs();
			is.setFormatInfo(left.getFormatInfo());
			is.setOperator(operator(opToken, name));
			is.addArgument(left);
			return is;
		}
		default:
			throw error();
		}
	}

	/**
	 * (query) or (expression, ...) after a quantified comparison.
	 */
	private Expression parenthesizedListOrQuery() throws RecognitionException, TokenStreamException {
		Token open = take(PARENTHESIS_OPEN);
		if (isSubQueryStart(1)) {
			SubQuery query = subQuery(true);
			match(PARENTHESIS_CLOSE);
			return query;
		}
		ExpressionsLists list = new ExpressionsLists();
		list.setOffset(open);
		do {
			list.addExpression(expression());
		} while (skipIf(COMMA));
		match(PARENTHESIS_CLOSE);
		return list;
	}

	// ===================================================================================
	// expressions
	// ===================================================================================

	private Expression expression() throws RecognitionException, TokenStreamException {
		Expression left = multiplicative();
		while (LA(1) == PLUS || LA(1) == MINUS || LA(1) == CONCAT) {
			Token op = take();
			left = binary(left, op, multiplicative());
		}
		return left;
	}

	private Expression multiplicative() throws RecognitionException, TokenStreamException {
		Expression left = unary();
		while (LA(1) == ASTERISK || LA(1) == SLASH) {
			Token op = take();
			left = binary(left, op, unary());
		}
		return left;
	}

	/**
	 * Joins two operands; a chain of the same operator is kept as one expression with several
	 * arguments.
	 */
	private static Expression binary(Expression left, Token op, Expression right) {
		String name = op.getText();
		if (left.getClass() == ExpressionComplex.class && ((ExpressionComplex) left).getArgumentList().size() > 1
				&& name.equals(((ExpressionComplex) left).getOperator().getName())) {
			((ExpressionComplex) left).addArgument(right);
			return left;
		}
		ExpressionComplex complex = new ExpressionComplex();
		complex.setFormatInfo(left.getFormatInfo());
		complex.setOperator(operator(op, name));
		complex.addArgument(left);
		complex.addArgument(right);
		return complex;
	}

	private Expression unary() throws RecognitionException, TokenStreamException {
		if (LA(1) == MINUS || LA(1) == PLUS || LA(1) == LITERAL_prior) {
			Token op = take();
			ExpressionUnary unary = new ExpressionUnary();
			unary.setOffset(op);
			unary.setOperator(operator(op, upper(op)));
			unary.addArgument(unary());
			return unary;
		}
		Expression primary = primary();
		if (LA(1) == LITERAL_at && (LA(2) == LITERAL_time || isText(2, "LOCAL"))) {
			// AT TIME ZONE / AT LOCAL only changes the time zone of the value
			consume();
			if (skipIf(LITERAL_time)) {
				match(LITERAL_zone);
				primary();
			} else {
				consume();
			}
		}
		return primary;
	}

	private Expression primary() throws RecognitionException, TokenStreamException {
		checkTimeOut();
		Token start = LT(1);
		switch (LA(1)) {
		case NUMBER:
		case NUMBER_STARTING_WITH_DOT:
		case QUATED_STRING:
			return constant(take(), start.getText());
		case LITERAL_null: {
			ExpressionNull nullExpression = new ExpressionNull();
			nullExpression.setOffset(take());
			return nullExpression;
		}
		case BIND_VARIABLE:
		case QUESTION_MARK:
			return bindVariable();
		case PARENTHESIS_OPEN:
			return parenthesized();
		case LITERAL_case:
			return caseExpression();
		case LITERAL_date:
		case LITERAL_timestamp:
			if (LA(2) == QUATED_STRING) {
				consume();
				return constant(start, upper(start) + ' ' + take().getText());
			}
			break;
		case LITERAL_interval:
			if (LA(2) == QUATED_STRING) {
				return interval();
			}
			break;
		case LITERAL_sysdate:
		case LITERAL_systimestamp:
		case LITERAL_current_date:
		case LITERAL_dbtimezone:
		case LITERAL_sessiontimezone:
		case LITERAL_uid:
		case LITERAL_user:
			if (LA(2) != PARENTHESIS_OPEN && LA(2) != DOT) {
				FunctionOneWord function = new FunctionOneWord();
				function.setOffset(take());
				function.setName(upper(start));
				return function;
			}
			break;
		case LITERAL_rowid:
			if (LA(2) != PARENTHESIS_OPEN && LA(2) != DOT) {
				Column rowid = new Column();
				rowid.setOffset(take());
				rowid.setColumnName(start.getText());
				return rowid;
			}
			break;
		default:
			break;
		}
		if (LA(2) == PARENTHESIS_OPEN) {
			Expression special = specialFunction();
			if (special != null) {
				return special;
			}
		}
		if (isWord(LA(1)) || LA(1) == LITERAL_user || LA(1) == LITERAL_uid || LA(1) == LITERAL_rowid) {
			return name();
		}
		throw error();
	}

	private static ExpressionConstant constant(Token token, String text) {
		ExpressionConstant constant = new ExpressionConstant();
		constant.setOffset(token);
		constant.setConstant(text);
		return constant;
	}

	private ExpressionBindVariable bindVariable() throws RecognitionException, TokenStreamException {
		ExpressionBindVariable bind = new ExpressionBindVariable();
		Token first = take();
		bind.setOffset(first);
		bind.setFirstBind(first.getText());
		if (LA(1) == LITERAL_indicator && LA(2) == BIND_VARIABLE) {
			consume();
			bind.setSecondBind(take().getText());
		} else if (LA(1) == BIND_VARIABLE && first.getType() == BIND_VARIABLE) {
			bind.setSecondBind(take().getText());
		}
		return bind;
	}

	/**
	 * (query), (expression) or (expression, expression...)
	 */
	private Expression parenthesized() throws RecognitionException, TokenStreamException {
		if (isSubQueryStart(2)) {
			consume();
			SubQuery query = subQuery(true);
			match(PARENTHESIS_CLOSE);
			return query;
		}
		if (LA(2) == PARENTHESIS_OPEN) {
			SubQuery query = tryParse(() -> {
				match(PARENTHESIS_OPEN);
				SubQuery q = subQuery(true);
				match(PARENTHESIS_CLOSE);
				return q;
			});
			if (query != null) {
				return query;
			}
		}
		Token open = take(PARENTHESIS_OPEN);
		Expression first = expression();
		if (LA(1) == COMMA) {
			ExpressionsLists list = new ExpressionsLists();
			list.setOffset(open);
			list.addExpression(first);
			while (skipIf(COMMA)) {
				list.addExpression(expression());
			}
			match(PARENTHESIS_CLOSE);
			return list;
		}
		match(PARENTHESIS_CLOSE);
		ExpressionComplex complex = new ExpressionComplex();
		complex.setOffset(open);
		complex.setOperator(operator(open, "()"));
		complex.addArgument(first);
		return complex;
	}

	private ExpressionCaseWhen caseExpression() throws RecognitionException, TokenStreamException {
		ExpressionCaseWhen caseWhen = new ExpressionCaseWhen();
		caseWhen.setOffset(take(LITERAL_case));
		boolean searched = LA(1) == LITERAL_when;
		if (!searched) {
			caseWhen.setCase(expression());
		}
		do {
			ExpressionCaseWhenItem item = new ExpressionCaseWhenItem();
			item.setOffset(take(LITERAL_when));
			item.setWhen(searched ? condition() : expression());
			match(LITERAL_then);
			item.setThen(expression());
			caseWhen.addWhenItem(item);
		} while (LA(1) == LITERAL_when);
		if (skipIf(LITERAL_else)) {
			caseWhen.setElse(expression());
		}
		match(LITERAL_end);
		return caseWhen;
	}

	/**
	 * INTERVAL 'text' unit [(precision)] [TO unit [(precision)]]
	 */
	private ExpressionInterval interval() throws RecognitionException, TokenStreamException {
		ExpressionInterval interval = new ExpressionInterval();
		interval.setOffset(take(LITERAL_interval));
		match(QUATED_STRING);
		intervalUnit();
		if (skipIf(LITERAL_to)) {
			intervalUnit();
		}
		return interval;
	}

	private void intervalUnit() throws RecognitionException, TokenStreamException {
		switch (LA(1)) {
		case LITERAL_year:
		case LITERAL_month:
		case LITERAL_day:
		case LITERAL_hour:
		case LITERAL_minute:
		case LITERAL_second:
			consume();
			break;
		default:
			throw error();
		}
		if (skipIf(PARENTHESIS_OPEN)) {
			match(NUMBER);
			if (skipIf(COMMA)) {
				match(NUMBER);
			}
			match(PARENTHESIS_CLOSE);
		}
	}

	/**
	 * A column, or a function call with its analytic parts: name[.name...] [(arguments)].
	 */
	private Expression name() throws RecognitionException, TokenStreamException {
		Token start = LT(1);
		List<Token> parts = new ArrayList<>();
		parts.add(take());
		while (LA(1) == DOT && isAnyWord(LA(2))) {
			consume();
			parts.add(take());
		}
		int count = parts.size();

		if (LA(1) == PARENTHESIS_OPEN && !(LA(2) == PLUS && LA(3) == PARENTHESIS_CLOSE)) {
			return function(start, parts);
		}

		Column column = new Column();
		column.setOffset(start);
		column.setColumnName(parts.get(count - 1).getText());
		if (count > 1) {
			Table table = new Table();
			table.setOffset(start);
			table.setTableName(parts.get(count - 2).getText());
			if (count > 2) {
				table.setSchemaName(parts.get(count - 3).getText());
			}
			column.setTable(table);
		}
		// outer join marker
		if (LA(1) == PARENTHESIS_OPEN && LA(2) == PLUS && LA(3) == PARENTHESIS_CLOSE) {
			consume();
			consume();
			consume();
		}
		return column;
	}

	/**
	 * A column name as written in column lists: [[schema.]table.]column.
	 */
	private Column column() throws RecognitionException, TokenStreamException {
		if (!isWord(LA(1))) {
			throw error();
		}
		Expression expression = name();
		if (!(expression instanceof Column)) {
			throw error();
		}
		return (Column) expression;
	}

	private Expression function(Token start, List<Token> parts) throws RecognitionException, TokenStreamException {
		List<Expression> arguments = new ArrayList<>();
		String groupAction = null;
		match(PARENTHESIS_OPEN);
		if (LA(1) != PARENTHESIS_CLOSE) {
			if (LA(1) == LITERAL_distinct || LA(1) == LITERAL_unique || LA(1) == LITERAL_all) {
				groupAction = upper(take());
			}
			do {
				if (LA(1) == ASTERISK) {
					Token star = take();
					arguments.add(constant(star, star.getText()));
				} else {
					arguments.add(expression());
				}
			} while (skipIf(COMMA));
		}
		match(PARENTHESIS_CLOSE);

		ExpressionFunction function;
		if (LA(1) == LITERAL_within && LA(2) == LITERAL_group) {
			FunctionContainWithinGroupPart within = new FunctionContainWithinGroupPart();
			consume();
			consume();
			match(PARENTHESIS_OPEN);
			for (OrderBy order : orderByItems()) {
				within.addOrderByElement(order);
			}
			match(PARENTHESIS_CLOSE);
			if (LA(1) == LITERAL_over) {
				overPart(within);
			}
			function = within;
		} else if (LA(1) == LITERAL_keep || LA(1) == LITERAL_over) {
			FunctionWithOverPart analytic = new FunctionWithOverPart();
			if (LA(1) == LITERAL_keep) {
				FunctionKeepPart keep = new FunctionKeepPart();
				keep.setOffset(take());
				match(PARENTHESIS_OPEN);
				Token rank = take(LITERAL_dense_rank);
				Token position = LT(1);
				if (LA(1) != LITERAL_first && LA(1) != LITERAL_last) {
					throw error();
				}
				consume();
				keep.setKeepFunctionName(upper(rank) + ' ' + upper(position));
				for (OrderBy order : orderByItems()) {
					keep.addOrderByElement(order);
				}
				match(PARENTHESIS_CLOSE);
				analytic.setKeepPart(keep);
			}
			if (LA(1) == LITERAL_over) {
				overPart(analytic);
			}
			function = analytic;
		} else {
			function = new ExpressionFunction();
		}

		int count = parts.size();
		function.setOffset(start);
		function.setName(parts.get(count - 1).getText().toUpperCase(Locale.ENGLISH));
		if (count > 1) {
			function.setPackageName(parts.get(count - 2).getText());
		}
		if (count > 2) {
			function.setSchemaName(parts.get(count - 3).getText());
		}
		if (groupAction != null) {
			function.setGroupAction(groupAction);
		}
		for (Expression argument : arguments) {
			function.addArgument(argument);
		}
		return function;
	}

	/**
	 * OVER ([PARTITION BY ...] [ORDER BY ... [ROWS|RANGE windowing]])
	 */
	private void overPart(FunctionWithOverPart function) throws RecognitionException, TokenStreamException {
		function.getOverPart().setOffset(take(LITERAL_over));
		function.setOver(true);
		match(PARENTHESIS_OPEN);
		if (LA(1) == LITERAL_partition && LA(2) == LITERAL_by) {
			consume();
			consume();
			do {
				function.addPartitionArgument(expression());
			} while (skipIf(COMMA));
		}
		if (LA(1) == LITERAL_order) {
			consume();
			if (skipIf(LITERAL_siblings)) {
				function.setSiblings(true);
			}
			match(LITERAL_by);
			do {
				function.addOrderByArgument(orderBy());
			} while (skipIf(COMMA));
			if (LA(1) == LITERAL_rows || LA(1) == LITERAL_range) {
				function.setWindowingType(upper(take()));
				if (skipIf(LITERAL_between)) {
					function.setWindowingBetweenMode(true);
					windowingBound(function, true);
					match(LITERAL_and);
					windowingBound(function, false);
				} else {
					windowingBound(function, true);
				}
			}
		}
		match(PARENTHESIS_CLOSE);
	}

	/**
	 * UNBOUNDED PRECEDING|FOLLOWING, CURRENT ROW or expression PRECEDING|FOLLOWING
	 */
	private void windowingBound(FunctionWithOverPart function, boolean first) throws RecognitionException, TokenStreamException {
		String text;
		if (LA(1) == LITERAL_unbounded || (LA(1) == LITERAL_current && LA(2) == LITERAL_row)) {
			text = upper(take()) + ' ' + upper(take());
		} else {
			Expression bound = expression();
			if (LA(1) != LITERAL_preceding && LA(1) != LITERAL_following) {
				throw error();
			}
			text = upper(take());
			if (first) {
				function.setExpWindowing1(bound);
			} else {
				function.setExpWindowing2(bound);
			}
		}
		if (first) {
			function.addStrWindowing1(text);
		} else {
			function.addStrWindowing2(text);
		}
	}

	/**
	 * Functions with their own argument syntax; null when the name is not one of them.
	 */
	private Expression specialFunction() throws RecognitionException, TokenStreamException {
		Token start = LT(1);
		ExpressionFunction function;
		switch (LA(1)) {
		case LITERAL_cast: {
			FunctionCast cast = new FunctionCast();
			consume();
			match(PARENTHESIS_OPEN);
			if (LA(1) == LITERAL_multiset && LA(2) == PARENTHESIS_OPEN) {
				consume();
				consume();
				cast.addArgument(subQuery(true));
				match(PARENTHESIS_CLOSE);
				cast.setMultiSetMode(true);
			} else {
				cast.addArgument(expression());
			}
			match(LITERAL_as);
			TypeName type = new TypeName();
			type.setOffset(LT(1));
			// the type text, with its precision and any words after it, up to the closing parenthesis
			int depth = 0;
			while (depth > 0 || LA(1) != PARENTHESIS_CLOSE) {
				if (LA(1) == EOF) {
					throw error();
				}
				if (LA(1) == PARENTHESIS_OPEN) {
					depth++;
				} else if (LA(1) == PARENTHESIS_CLOSE) {
					depth--;
				}
				consume();
			}
			cast.setTypeName(type);
			match(PARENTHESIS_CLOSE);
			function = cast;
			break;
		}
		case LITERAL_extract: {
			FunctionExtract extract = new FunctionExtract();
			consume();
			match(PARENTHESIS_OPEN);
			extract.setExtractMode(upper(anyWord()));
			match(LITERAL_from);
			extract.addArgument(expression());
			match(PARENTHESIS_CLOSE);
			function = extract;
			break;
		}
		case LITERAL_trim: {
			FunctionTrim trim = new FunctionTrim();
			consume();
			match(PARENTHESIS_OPEN);
			if (LA(1) == LITERAL_leading || LA(1) == LITERAL_trailing || LA(1) == LITERAL_both) {
				trim.setTrimMode(upper(take()));
			}
			if (skipIf(LITERAL_from)) {
				trim.addArgument(expression());
			} else {
				trim.addArgument(expression());
				if (skipIf(LITERAL_from)) {
					trim.addArgument(expression());
					trim.setFrom(true);
				}
			}
			match(PARENTHESIS_CLOSE);
			function = trim;
			break;
		}
		case LITERAL_chr: {
			FunctionChar chr = new FunctionChar();
			consume();
			match(PARENTHESIS_OPEN);
			chr.addArgument(expression());
			if (skipIf(LITERAL_using)) {
				match(LITERAL_nchar_cs);
				chr.setUsing(true);
			}
			match(PARENTHESIS_CLOSE);
			function = chr;
			break;
		}
		case LITERAL_translate: {
			FunctionTranslateUsing translate = new FunctionTranslateUsing();
			consume();
			match(PARENTHESIS_OPEN);
			translate.addArgument(expression());
			if (skipIf(LITERAL_using)) {
				if (LA(1) != LITERAL_char_cs && LA(1) != LITERAL_nchar_cs) {
					throw error();
				}
				consume();
			} else {
				while (skipIf(COMMA)) {
					translate.addArgument(expression());
				}
			}
			match(PARENTHESIS_CLOSE);
			function = translate;
			break;
		}
		case LITERAL_treat: {
			FunctionTreat treat = new FunctionTreat();
			consume();
			match(PARENTHESIS_OPEN);
			treat.addArgument(expression());
			match(LITERAL_as);
			if (skipIf(LITERAL_ref)) {
				treat.setRef(true);
			}
			UserDefinedType type = new UserDefinedType();
			type.setOffset(LT(1));
			type.addPartName(anyWord().getText());
			while (skipIf(DOT)) {
				type.addPartName(anyWord().getText());
			}
			treat.addArgument(type);
			match(PARENTHESIS_CLOSE);
			function = treat;
			break;
		}
		case LITERAL_decompose: {
			FunctionDecompose decompose = new FunctionDecompose();
			consume();
			match(PARENTHESIS_OPEN);
			decompose.addArgument(expression());
			if (LA(1) == LITERAL_canonical || LA(1) == LITERAL_compatibility) {
				decompose.setDecomposeAttribute(upper(take()));
			}
			match(PARENTHESIS_CLOSE);
			function = decompose;
			break;
		}
		case LITERAL_xmlagg: {
			FunctionXmlagg xmlagg = new FunctionXmlagg();
			consume();
			match(PARENTHESIS_OPEN);
			xmlagg.addArgument(expression());
			if (LA(1) == LITERAL_order) {
				OrderBys orders = new OrderBys();
				orders.setOffset(LT(1));
				for (OrderBy order : orderByItems()) {
					orders.addOrderByElement(order);
				}
				xmlagg.setOrderBy(orders);
			}
			match(PARENTHESIS_CLOSE);
			function = xmlagg;
			break;
		}
		case LITERAL_xmlcolattval: {
			function = new ExpressionFunction();
			consume();
			match(PARENTHESIS_OPEN);
			do {
				ExpressionXMLColattval value = new ExpressionXMLColattval();
				value.setOffset(LT(1));
				value.setMainExpression(expression());
				if (skipIf(LITERAL_as)) {
					value.setAlias(anyWord().getText());
				}
				function.addArgument(value);
			} while (skipIf(COMMA));
			match(PARENTHESIS_CLOSE);
			break;
		}
		default:
			return null;
		}
		function.setOffset(start);
		function.setName(upper(start));
		return function;
	}

	// ===================================================================================
	// hints
	// ===================================================================================

	private static boolean contains(int[] types, int type) {
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * name [( arguments )]; the hint class follows the kind of arguments its name takes.
	 */
	private Hint hint() throws RecognitionException, TokenStreamException {
		Token name = anyWord();
		int kind;
		if (contains(INDEX_HINTS, name.getType())) {
			kind = HINT_INDEXES;
		} else if (contains(TABLES_HINTS, name.getType())) {
			kind = HINT_TABLES;
		} else if (LA(1) == PARENTHESIS_OPEN) {
			kind = HINT_TABLE;
		} else {
			kind = HINT_PLAIN;
		}

		Hint hint;
		switch (kind) {
		case HINT_INDEXES:
			hint = new HintQueryBlockTableIndexes();
			break;
		case HINT_TABLES:
			hint = new HintQueryBlockTables();
			break;
		case HINT_TABLE:
			hint = new HintQueryBlockTable();
			break;
		default:
			hint = new Hint();
			break;
		}
		hint.setOffset(name);
		hint.setHintName(upper(name));

		if (kind != HINT_PLAIN && skipIf(PARENTHESIS_OPEN)) {
			HintQueryBlockTable tableHint = (HintQueryBlockTable) hint;
			if (LA(1) == AT) {
				consume();
				tableHint.setQueryBlock('@' + anyWord().getText());
			}
			if (kind == HINT_TABLES) {
				while (LA(1) != PARENTHESIS_CLOSE) {
					if (!skipIf(COMMA)) {
						tableHint.setTableSpec(hintTable());
					}
				}
			} else {
				if (isAnyWord(LA(1)) && LA(1) != LITERAL_default) {
					tableHint.setTableSpec(hintTable());
				}
				if (kind == HINT_INDEXES) {
					hintIndexes((HintQueryBlockTableIndexes) tableHint);
				} else {
					hintExtraData(tableHint);
				}
			}
			match(PARENTHESIS_CLOSE);
		}
		return hint;
	}

	/**
	 * [view.]...table[@query_block]
	 */
	private HintSpecTable hintTable() throws RecognitionException, TokenStreamException {
		HintSpecTable spec = new HintSpecTable();
		spec.setOffset(LT(1));
		List<Token> parts = new ArrayList<>();
		parts.add(anyWord());
		while (skipIf(DOT)) {
			parts.add(anyWord());
		}
		for (int i = 0; i < parts.size(); i++) {
			Table table = new Table();
			table.setOffset(parts.get(i));
			table.setTableName(parts.get(i).getText());
			if (i < parts.size() - 1) {
				spec.appendView(table);
			} else {
				spec.setTable(table);
			}
		}
		if (skipIf(AT)) {
			anyWord();
		}
		return spec;
	}

	/**
	 * Index names, or parenthesized column lists, after the table of an index hint.
	 */
	private void hintIndexes(HintQueryBlockTableIndexes hint) throws RecognitionException, TokenStreamException {
		while (LA(1) != PARENTHESIS_CLOSE) {
			if (skipIf(COMMA)) {
				continue;
			}
			HintSpecIndex index = new HintSpecIndex();
			index.setOffset(LT(1));
			if (skipIf(PARENTHESIS_OPEN)) {
				while (LA(1) != PARENTHESIS_CLOSE) {
					if (skipIf(COMMA)) {
						index.setComma(true);
					} else {
						index.addColumn(column());
					}
				}
				match(PARENTHESIS_CLOSE);
			} else {
				IndexName name = new IndexName();
				Token token = anyWord();
				name.setOffset(token);
				name.setName(token.getText());
				index.setIndex(name);
			}
			hint.addIndex(index);
		}
	}

	/**
	 * The remaining arguments of a table hint, such as a degree or a count, kept as text.
	 */
	private void hintExtraData(HintQueryBlock hint) throws RecognitionException, TokenStreamException {
		while (LA(1) != PARENTHESIS_CLOSE) {
			if (LA(1) == EOF) {
				throw error();
			}
			if (skipIf(COMMA)) {
				hint.setExtraDataComma(true);
			} else {
				hint.addExtraData(take().getText());
			}
		}
	}
}
