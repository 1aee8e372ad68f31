/*
 * Assigns the integer code for each token kind the Oracle SQL grammar recognizes, so lexer, parser
 * and model code can compare a token's type with named constants instead of bare numbers.
 * Interface fields are implicitly public, static and final, and a class that implements the
 * interface can use the names unqualified. These are compile-time constants, so their values are
 * copied into each class that reads them, and changing a number means recompiling every user. The
 * values rise in line order and no two constants share one, but some numbers are skipped.
 */
package com.sydalia.oracle.tuner.parser.physical.core;

public interface Oracle10ParserTokenTypes {
	/**
	 * The codes start at 1 with EOF and the next constant takes 3, so no constant here uses 2.
	 */
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * Each LITERAL_ constant carries a keyword's spelling in its name, such as order or partition;
	 * these codes begin at 4, right after EOF and NULL_TREE_LOOKAHEAD.
	 */
	int LITERAL_order = 4;
	int LITERAL_siblings = 5;
	int LITERAL_by = 6;
	int COMMA = 7;
	int LITERAL_partition = 8;
	int PARENTHESIS_OPEN = 9;
	int PARENTHESIS_CLOSE = 10;
	int LITERAL_rows = 11;
	int LITERAL_range = 12;
	int LITERAL_between = 13;
	int LITERAL_unbounded = 14;
	int LITERAL_preceding = 15;
	int LITERAL_current = 16;
	int LITERAL_row = 17;
	int LITERAL_following = 18;
	int LITERAL_and = 19;
	int DOT = 20;
	int LITERAL_not = 21;
	int LITERAL_all = 22;
	int LITERAL_any = 23;
	int LITERAL_some = 24;
	/**
	 * COMPARISON_OPERATOR is 25 and NOT_EQUAL has its own code, 26, so a check for comparison
	 * tokens that tests only 25 does not match a token typed 26.
	 */
	int COMPARISON_OPERATOR = 25;
	int NOT_EQUAL = 26;
	int LITERAL_in = 27;
	int LITERAL_exists = 28;
	int LITERAL_is = 29;
	int LITERAL_null = 30;
	int LITERAL_nan = 31;
	int LITERAL_infinite = 32;
	int LITERAL_like = 33;
	int LITERAL_likec = 34;
	/**
	 * The codes jump from 34 to 37, leaving 35 and 36 without a name in this list.
	 */
	int LITERAL_escape = 37;
	int LITERAL_or = 38;
	int AT = 39;
	int EXCLAMATION_MARK = 40;
	int LITERAL_delete = 41;
	int LITERAL_from = 42;
	int LITERAL_only = 43;
	int LITERAL_as = 44;
	int PLUS = 45;
	int MINUS = 46;
	int CONCAT = 47;
	int BIND_VARIABLE = 48;
	int LITERAL_indicator = 49;
	int QUESTION_MARK = 50;
	int LITERAL_when = 51;
	int LITERAL_then = 52;
	int LITERAL_case = 53;
	int LITERAL_else = 54;
	int LITERAL_end = 55;
	/**
	 * Numbers come in two token kinds, 56 and 57, so a test for numeric tokens that checks only 56
	 * misses a token typed 57.
	 */
	int NUMBER = 56;
	int NUMBER_STARTING_WITH_DOT = 57;
	int QUATED_STRING = 58;
	int LITERAL_date = 59;
	int LITERAL_timestamp = 60;
	int ASTERISK = 61;
	int LITERAL_distinct = 62;
	int LITERAL_xmlagg = 63;
	int LITERAL_xmlcolattval = 64;
	int LITERAL_decompose = 65;
	int LITERAL_sys_dburigen = 66;
	int LITERAL_translate = 67;
	int LITERAL_treat = 68;
	int LITERAL_chr = 69;
	int LITERAL_trim = 70;
	int LITERAL_extract = 71;
	int LITERAL_cast = 72;
	int LITERAL_cume_dist = 73;
	int LITERAL_percentile_cont = 74;
	int LITERAL_percentile_disc = 75;
	int LITERAL_percent_rank = 76;
	int LITERAL_rank = 77;
	int LITERAL_interval = 78;
	int LITERAL_year = 79;
	int LITERAL_month = 80;
	int INTEGER_INTERNAL = 81;
	int LITERAL_to = 82;
	int LITERAL_day = 83;
	int LITERAL_hour = 84;
	int LITERAL_minute = 85;
	int LITERAL_second = 86;
	int SLASH = 87;
	int LITERAL_count = 88;
	int LITERAL_at = 89;
	int LITERAL_time = 90;
	int LITERAL_zone = 91;
	int LITERAL_prior = 92;
	int LITERAL_keep = 93;
	int LITERAL_dense_rank = 94;
	int LITERAL_first = 95;
	int LITERAL_last = 96;
	int LITERAL_over = 97;
	int LITERAL_multiset = 98;
	int LITERAL_using = 99;
	int LITERAL_nchar_cs = 100;
	int LITERAL_avg = 101;
	int LITERAL_corr = 102;
	int LITERAL_covar_pop = 103;
	int LITERAL_covar_samp = 104;
	int LITERAL_max = 105;
	int LITERAL_median = 106;
	int LITERAL_min = 107;
	int LITERAL_var_pop = 108;
	int LITERAL_var_samp = 109;
	/**
	 * Code 110 has no constant: var_samp ends at 109 and the regr_ names start at 111.
	 */
	int LITERAL_regr_avgx = 111;
	int LITERAL_regr_avgy = 112;
	int LITERAL_regr_sxx = 113;
	int LITERAL_regr_syy = 114;
	int LITERAL_regr_sxy = 115;
	int LITERAL_regr_slope = 116;
	int LITERAL_regr_intercept = 117;
	int LITERAL_regr_count = 118;
	int LITERAL_stddev = 119;
	int LITERAL_stddev_pop = 120;
	int LITERAL_stddev_samp = 121;
	int LITERAL_variance = 122;
	int LITERAL_sum = 123;
	int LITERAL_ntile = 124;
	int LITERAL_row_number = 125;
	int LITERAL_first_value = 126;
	int LITERAL_lead = 127;
	int LITERAL_lag = 128;
	int LITERAL_ratio_to_report = 129;
	int LITERAL_canonical = 130;
	int LITERAL_compatibility = 131;
	int LITERAL_timezone_hour = 132;
	int LITERAL_timezone_minute = 133;
	int LITERAL_timezone_region = 134;
	int LITERAL_timezone_abbr = 135;
	int LITERAL_current_date = 136;
	int LITERAL_dbtimezone = 137;
	int LITERAL_sessiontimezone = 138;
	int LITERAL_systimestamp = 139;
	int LITERAL_rowid = 140;
	int LITERAL_sysdate = 141;
	int LITERAL_uid = 142;
	int LITERAL_user = 143;
	int LITERAL_char_cs = 144;
	int LITERAL_ref = 145;
	int LITERAL_leading = 146;
	int LITERAL_trailing = 147;
	int LITERAL_both = 148;
	int LITERAL_within = 149;
	int LITERAL_group = 150;
	int LITERAL_default = 151;
	/**
	 * From here to first_rows at 210 the codes run without gaps, and the names spell Oracle
	 * optimizer hint keywords such as use_nl, index and full.
	 */
	int LITERAL_use_nl = 152;
	int LITERAL_use_merge = 153;
	int LITERAL_no_use_hash = 154;
	int LITERAL_no_use_merge = 155;
	int LITERAL_no_use_nl = 156;
	int LITERAL_use_hash = 157;
	int LITERAL_index = 158;
	int LITERAL_index_asc = 159;
	int LITERAL_index_combine = 160;
	int LITERAL_index_desc = 161;
	int LITERAL_index_ffs = 162;
	int LITERAL_index_join = 163;
	int LITERAL_index_ss = 164;
	int LITERAL_index_ss_desc = 165;
	int LITERAL_no_index = 166;
	int LITERAL_no_index_ffs = 167;
	int LITERAL_no_index_ss = 168;
	int LITERAL_no_parallel_index = 169;
	int LITERAL_use_nl_with_index = 170;
	int LITERAL_parallel_index = 171;
	int LITERAL_cache = 172;
	int LITERAL_cluster = 173;
	int LITERAL_driving_site = 174;
	int LITERAL_dynamic_sampling = 175;
	int LITERAL_fact = 176;
	int LITERAL_full = 177;
	int LITERAL_hash = 178;
	int LITERAL_merge = 179;
	int LITERAL_nocache = 180;
	int LITERAL_no_expand = 181;
	int LITERAL_no_fact = 182;
	int LITERAL_no_merge = 183;
	int LITERAL_no_parallel = 184;
	int LITERAL_no_push_pred = 185;
	int LITERAL_no_push_subq = 186;
	int LITERAL_no_rewrite = 187;
	int LITERAL_no_star_transformation = 188;
	int LITERAL_no_unnest = 189;
	int LITERAL_push_pred = 190;
	int LITERAL_push_subq = 191;
	int LITERAL_star_transformation = 192;
	int LITERAL_unnest = 193;
	int LITERAL_use_concat = 194;
	int LITERAL_noparallel = 195;
	int LITERAL_parallel = 196;
	int LITERAL_hash_aj = 197;
	int LITERAL_merge_aj = 198;
	int LITERAL_all_rows = 199;
	int LITERAL_append = 200;
	int LITERAL_cursor_sharing_exact = 201;
	int LITERAL_no_append = 202;
	int LITERAL_no_query_transformation = 203;
	int LITERAL_ordered = 204;
	int LITERAL_rule = 205;
	int LITERAL_spread_min_analysis = 206;
	int LITERAL_ignore_where_clause = 207;
	int LITERAL_noappend = 208;
	int LITERAL_star = 209;
	int LITERAL_first_rows = 210;
	/**
	 * DOUBLE_QUATED_STRING (211) is a different code from QUATED_STRING (58), so the two kinds of
	 * quoted text never match as the same token type.
	 */
	int DOUBLE_QUATED_STRING = 211;
	int LITERAL_garnt = 212;
	int LITERAL_inner = 213;
	int LITERAL_drop = 214;
	int LITERAL_orderedZ = 215;
	int LITERAL_overZ = 216;
	int LITERAL_push_predZ = 217;
	int LITERAL_subpartition = 218;
	int LITERAL_left = 219;
	int LITERAL_right = 220;
	int LITERAL_sample = 221;
	int LITERAL_cross = 222;
	int LITERAL_call = 223;
	int LITERAL_cube = 224;
	int LITERAL_matched = 225;
	int LITERAL_natural = 226;
	int LITERAL_nocycle = 227;
	int LITERAL_outer = 228;
	int LITERAL_sets = 229;
	int LITERAL_px_granule = 230;
	int LITERAL_returning = 231;
	int LITERAL_rollup = 232;
	int LITERAL_seed = 233;
	int LITERAL_versions = 234;
	int IDENTIFIER_INTERNAL = 235;
	int LITERAL_wait = 236;
	int LITERAL_e = 237;
	int LITERAL_block = 238;
	int LITERAL_value = 239;
	int LITERAL_minvalue = 240;
	int LITERAL_maxvalue = 241;
	int LITERAL_grouping = 242;
	int LITERAL_begin = 243;
	int LITERAL_constraint = 244;
	int LITERAL_locked = 245;
	int LITERAL_nulls = 246;
	int LITERAL_read = 247;
	int LITERAL_sampleS = 248;
	int LITERAL_scn = 249;
	int LITERAL_skip = 250;
	int LITERAL_min_value = 251;
	int LITERAL_into = 252;
	int LITERAL_insert = 253;
	int LITERAL_values = 254;
	int LITERAL_on = 255;
	int LITERAL_update = 256;
	int LITERAL_set = 257;
	int LITERAL_asc = 258;
	int LITERAL_desc = 259;
	int LITERAL_union = 260;
	int LITERAL_minus = 261;
	int LITERAL_intersect = 262;
	/**
	 * These hint comment codes (263, 264) differ from SQL_COMMENT and C_COMMENT (284, 285), so a
	 * comment typed as a hint can be told apart from an ordinary comment by its code alone.
	 */
	int HINT_SQL_COMMENT = 263;
	int HINT_C_COMMENT = 264;
	int LITERAL_truncate = 265;
	int LITERAL_analyze = 266;
	int LITERAL_create = 267;
	int SEMICOLON = 268;
	int LITERAL_for = 269;
	int LITERAL_of = 270;
	int LITERAL_nowait = 271;
	int LITERAL_join = 272;
	int LITERAL_with = 273;
	int LITERAL_check = 274;
	int LITERAL_option = 275;
	int LITERAL_having = 276;
	int LITERAL_connect = 277;
	int LITERAL_start = 278;
	/**
	 * Code 279 is skipped, between LITERAL_start at 278 and LITERAL_unique at 280.
	 */
	int LITERAL_unique = 280;
	int LITERAL_select = 281;
	int LITERAL_where = 282;
	int LITERAL_table = 283;
	int SQL_COMMENT = 284;
	int C_COMMENT = 285;
	int HASH_MARK = 286;
	int HALF_CONCAT = 287;
	int LETTER = 288;
	int DIGIT = 289;
	int DOLLAR = 290;
	int UNDERSCORE = 291;
	int COLON = 292;
	int NEWLINE = 293;
	int WS = 294;
	int INDENT_IN = 295;
	int INDENT_OUT = 296;
	int FORMATTED_NL = 297;
	/**
	 * The highest code defined is 298, so an array indexed by these codes needs a length of 299 to
	 * hold every one.
	 */
	int WS_LOOP = 298;
}
