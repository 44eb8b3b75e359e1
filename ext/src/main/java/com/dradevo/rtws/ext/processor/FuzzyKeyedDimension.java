/*
 * Maps a free-text input field onto the closest natural key of a dimension table and hands that
 * key's raw database value to the inherited keyed lookup. On first use it reads synonym regexes,
 * the distinct key column and an English word-frequency table over JDBC. It cleans and
 * synonym-corrects each key, splits it into tokens and weights each token by normalized inverse
 * document frequency. Each input goes through the same cleaning, has unknown tokens snapped to the
 * nearest known token by edit distance, and is scored against the keys in two directions.
 * makeDecision accepts a key only when both directions pick it and their average reaches the
 * threshold, and main runs the same build and matching over a file of names on a thread pool.
 */
package com.dradevo.rtws.ext.processor;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.core.framework.Description;
import com.dradevo.rtws.core.framework.EnrichmentDefinition;
import com.dradevo.rtws.core.framework.EnrichmentProperty;
import com.dradevo.rtws.core.framework.processor.EnrichmentAction;
import com.dradevo.rtws.core.framework.processor.ParameterList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Enrichment processor to create related key records from dimension tables. This 
 * processor will expose key fields based on a lookup from a natural key to a sequence
 * field in a source database.
 * 
 * This processor provides fuzzy matching on the natural key value before searching through the table.
 */
@EnrichmentDefinition(type="fuzzy_dimension_table", 
	description="Add a dimension record from a relational table using the specified natural key field as a fuzzy match lookup.", 
	properties= {@EnrichmentProperty(name="parameters", description="A single field that will be used as a fuzzy match to the natural key in the dimension table.", type="java.lang.String"),
				@EnrichmentProperty(name="decisionThreshold", description="The minimum required 'closeness' score between the input and resulting document for the document to count as a match", type="java.lang.Double", flexValidator="NumberValidator minValue=0 maxValue=1"),
				@EnrichmentProperty(name="table", description="Source dimension table in the relational store.", type="java.lang.String", flexValidator="RegExpValidator expression=^([A-Za-z]{1}[\\w-]*)$ noMatchError=\"Please provide a database table name.\""),
				@EnrichmentProperty(name="column", description="Column to match input names to in the source table.", type="java.lang.String", flexValidator="RegExpValidator expression=^([A-Za-z]{1}[\\w-]*)$ noMatchError=\"Please provide a database column name.\""),
				@EnrichmentProperty(name="synonymTable", description="A table providing synonyms for use by the fuzzy matcher.  Table should have two columns - SYNONYM, and RESULT.  SYNONYM is a regex that will be replaced, and RESULT is what any matches from SYNONYM will be replaced by.", type="java.lang.String", flexValidator="RegExpValidator expression=^([A-Za-z]{1}[\\w-]*)$ noMatchError=\"Please provide a database table name.\""),
				@EnrichmentProperty(name="englishTable", description="A table providing an english word frequency dictionary for use by the fuzzy matcher.  Table should have the following two columns - WORD, and FREQUENCY.", type="java.lang.String", flexValidator="RegExpValidator expression=^([A-Za-z]{1}[\\w-]*)$ noMatchError=\"Please provide a database table name.\""),
				@EnrichmentProperty(name="passThroughOnNoMatch", description="If true, the input field is passed on to the dimension table when no match is found.  If false, the dimension table simply stops processing this record.", type="java.lang.Boolean", flexValidator="RegExpValidator expression=true|false")
	})
@Description("Beta: A processor that performs keyed dimensional enrichment on the data with fuzzy matching.")
public class FuzzyKeyedDimension extends KeyedDimensionLookup {

	// Cleaned, synonym-corrected key values in query order. Two raw values that clean to the same
	// string both appear here but share one entry in the maps built from this list.
	private List<String> natKeys = null;
	//TF
	private Map<String, List<String>> tokensInDoc = null;
	
	//IDF
	private Map<String, Integer> docsWithTerm = null;
	// For each key, the sum of its tokens' weights raised to scoringPower. This is the score a key
	// reaches when the input holds all its tokens, so dividing by it makes a full cover come out
	// as 1.
	private Map<String, Double> documentMaxScore = null;
	
	//TFIDF
	private Map<String, Double> idf = null;
	
	// Turns a cleaned key back into the raw column value that produced it, which is what
	// makeDecision returns. When several raw values clean alike, the row read last wins.
	private Map<String, String> cleanToOriginal = null;
	// Maps each synonym regex to its replacement text. The keys are Pattern objects in a HashMap,
	// so the order in which they are applied is not fixed.
	private Map<Pattern, String> synonymCorrections;
	// Maps each lowercased word to 1 minus its frequency over the table's largest frequency, so
	// rarer words weigh more. It is consulted only for input tokens missing from idf, and because
	// it is set last it also marks the build as finished.
	private Map<String, Double> englishWordFreq = null;
	// Compiled during buildPreProcessData; tokenize uses it, so nothing can be tokenized before
	// that build.
	private Pattern initialMatcher;
	// Matches one word character, the word and, another word character and a trailing space,
	// together with any non-word characters before them. Because of the trailing space, a pair at
	// the very end of a string is not joined.
	private static String initialRegex = "\\W*(\\w) and (\\w) ";

	// Returned by makeDecision on rejection when pass-through is off; main compares against it to
	// split decided rows from undecided ones.
	private static final String NO_MATCH_FOUND = "NO MATCH";
	
	// Set after a failed build so that only the first failure in a row is logged; a successful
	// build clears it.
	private boolean failedToInitialize = false;
	
	// Exponent applied to each token weight before summing. At 1.0 the scores are plain sums of
	// weights.
	private static double scoringPower = 1.0;

	
	private final Logger logger = Logger.getLogger(FuzzyKeyedDimension.class);

	/** 
	 * Returns the type for this processor. 
	 */
	@Override
	public String getType() {
		// Same type string as the EnrichmentDefinition annotation declares.
		return "fuzzy_dimension_table";
	}

	/**
	 * sets up all of the data for this.
	 * primarily, idf is what needs to be set up.
	 * natKeys is pretty important
	 **/
	private synchronized void buildPreProcessDataFromAction(EnrichmentAction action) throws SQLException
	{
		// Tables are built once for each instance, from its action. synchronized makes other callers
		// wait until the build finishes. The build counts as done once englishWordFreq, its last
		// part, is set, so a build that failed is tried again on the next call.
		if(englishWordFreq == null)
		{
			// These names are placed into the SQL text by the build methods, each prefixed with
			// the DIMENSIONS schema.
			String table = action.getStringProperty("table");
			String column = action.getStringProperty("column");
			// Connection settings come from the shared configuration rather than from the action,
			// so every instance reads the same database.
			String url = RtwsConfig.getInstance().getString("h2.dim.connection.url");
			String user = RtwsConfig.getInstance().getString("h2.dim.connection.user");
			String password = RtwsConfig.getInstance().getString("h2.dim.connection.password");
	
			String synonymTable = action.getStringProperty("synonymTable");
			String englishTable = action.getStringProperty("englishTable");
			
			Connection conn = null;
			// Retries with no pause and no limit until a connection opens. While it loops,
			// synchronized holds every other caller of this method on the same instance.
			while(conn == null)
			{
				try
				{
					conn = DriverManager.getConnection(url, user, password);
				}
				catch(Exception e)
				{
					System.out.println("retrying...");
				}
			}
			
			// Closing the connection closes its statement and result sets.
			try
			{
				// One statement serves all three queries. Under JDBC, running a new query on a
				// statement closes its previous result set, which the build allows because each
				// result set is read to the end before the next query runs.
				conn.setAutoCommit(true);
				Statement statement = conn.createStatement();
				buildPreProcessData(table, column, synonymTable, statement);
				buildSecondaryData(englishTable, statement);
			}
			finally
			{
				conn.close();
			}
			return;
		}
	}
	
	private void buildPreProcessData(String sourceTable, String column, String synonymTable, Statement statement) throws SQLException
	{
		// Synonyms load first because every key read below is corrected with them, just as inputs
		// are in findClosestDocument.
		prepareSynonymList(synonymTable, statement);
		natKeys = new ArrayList<String>();
		cleanToOriginal = new HashMap<String, String>();
		
		//"SELECT DISTINCT + column + FROM DIMENSIONS." + source table
		ResultSet rs = statement.executeQuery("SELECT DISTINCT " +
				column +" FROM DIMENSIONS." + sourceTable);
		// DISTINCT applies to raw values, so keys that differ only in case or punctuation still
		// arrive as separate rows and merge after cleaning.
		while(rs.next())
		{
			String fromDB = rs.getString(1);
			// Cleaning comes before synonym correction, so the synonym patterns see lowercase text
			// with punctuation already removed. The stored key is that corrected form.
			String cleaned = handleSynonymCorrection(clean(fromDB));
			natKeys.add(cleaned);
			cleanToOriginal.put(cleaned, fromDB);
		}
		
		//initialRegex
		//"\\W*(\\w) and (\\w) "
		initialMatcher = Pattern.compile(initialRegex);
		
		//implementing TF-IDF
		//get raw frequency of term t in doc d
		
		tokensInDoc = calculateTokensInDocument(natKeys);
		// calculateIDF also fills docsWithTerm as a side effect, and the weights it returns lie
		// between 0 and 1.
		idf = calculateIDF(tokensInDoc);
		
		//get the most max score for each doc.
		documentMaxScore = new HashMap<String, Double>();
		// Each key's tokens are distinct, so this sum equals what findClosestDocument adds for
		// that key when the input holds every one of its tokens. Example: tokens acme weighing 0.5
		// and widgets weighing 1.0 give 1.5, and an input holding only widgets later scores 1.0 /
		// 1.5, about 0.67, against that key.
		for(String document : tokensInDoc.keySet())
		{
			double maxScore = 0;
			for(String token : tokensInDoc.get(document))
			{
				maxScore += Math.pow(idf.get(token), scoringPower);
			}
			
			documentMaxScore.put(document, maxScore);
		}
	}
	
	private String handleSynonymCorrection(String string)
	{
		// Patterns run one after another on the growing result, so one replacement can create or
		// remove a match for a later pattern. replaceAll treats the RESULT text as a replacement
		// string, where $ refers to a group and a backslash escapes.
		for(Pattern p: synonymCorrections.keySet())
		{
			Matcher m = p.matcher(string);
			if(m.find())
			{
				string = string.replaceAll(m.pattern().pattern(), synonymCorrections.get(p));
			}
		}
		
		return string;
	}
	
	// Any exception, from a missing table to one bad regex, discards the rows already loaded, so
	// synonyms are used either all together or not at all.
	private void prepareSynonymList(String synonymTable, Statement statement) throws SQLException
	{
		synonymCorrections = new HashMap<Pattern, String>();
		try
		{
			ResultSet rs = statement.executeQuery("SELECT "
					+ "SYNONYM, RESULT "
					+ "FROM DIMENSIONS."+synonymTable);
			while(rs.next())
			{
				String regex = rs.getString("SYNONYM");
				Pattern p = Pattern.compile(regex);
				synonymCorrections.put(p, rs.getString("RESULT"));
			}
		}
		catch(Exception e)
		{
			log.warn("Could not load synonyms.  No synonyms will be used.", e);
			synonymCorrections.clear();
		}
	}
	
	// Loads all-or-nothing like the synonyms. A failure leaves an empty map but still sets
	// englishWordFreq, so the build counts as done.
	private void buildSecondaryData(String englishFreqTable, Statement statement)
	{
		Map<String, Integer> frequencyCounts = new HashMap<String, Integer>();
		double maxFreq = 0;
		try
		{
			ResultSet rs = statement.executeQuery("SELECT "
					+ "WORD, FREQUENCY "
					+ "FROM DIMENSIONS."+englishFreqTable);
			
			while(rs.next())
			{
				String word = rs.getString("WORD");
				int frequency = rs.getInt("FREQUENCY");
				maxFreq = Math.max(maxFreq, frequency);
				frequencyCounts.put(word, frequency);
			}
		}
		catch(Exception e)
		{
			log.warn("Could not read english frequency table.  No extra word frequencies will be used.", e);
			frequencyCounts.clear();
		}
		
		//normalize them
		englishWordFreq = new HashMap<String, Double>();
		
		for(String word: frequencyCounts.keySet())
		{
			double occur = frequencyCounts.get(word);
			// Example: with a largest frequency of 1000, a word seen 250 times gets 1 - 0.25 =
			// 0.75, and the most frequent word gets 0.
			double occurFreq = occur / maxFreq;
			
			//reverse normalized frequency - less common words get higher idf
			occurFreq = 1-occurFreq;
			
			// Tokens reaching lookups are already lowercase from clean, so keys are lowercased to
			// match. Words that differ only in case overwrite one another.
			englishWordFreq.put(word.toLowerCase(), occurFreq);
		}
	}
	
	private Map<String, List<String>> calculateTokensInDocument(List<String> documents)
	{
		// Keyed by the key string, so repeated entries in the list collapse into one.
		Map<String, List<String>> docTokens = new HashMap<String, List<String>>();
		for(String document: documents)
		{
			List<String> tokens = tokenize(document);
			docTokens.put(document, tokens);
		}
		
		return docTokens;
	}
	
	// Each key's token list holds no repeats, so a term adds at most one per key to its document
	// count.
	private Map<String, Double> calculateIDF(Map<String, List<String>> termsByDocument)
	{
		Map<String, Double> idf = new HashMap<String, Double>();
		int numDocuments = termsByDocument.size();
		
		//word with document count
		docsWithTerm = new HashMap<String, Integer>();
		for(String doc: termsByDocument.keySet())
		{
			for(String term: termsByDocument.get(doc))
			{
				if(docsWithTerm.containsKey(term))
				{
					docsWithTerm.put(term, docsWithTerm.get(term)+1);
				}
				else
				{
					docsWithTerm.put(term, 1);
				}
			}
		}
		
		double maxScore = 0;
		
		//calculate idf for each term.
		for(String term: docsWithTerm.keySet())
		{
			// Natural-log IDF, later divided by the largest value so the rarest term gets 1 and a
			// term found in every key gets 0. Example: with 100 keys, a term in 1 key gives ln 100
			// ≈ 4.61, the maximum, so it becomes 1.0; a term in 10 keys gives ln 10 ≈ 2.30, so it
			// becomes 0.5.
			double invDocFreq = ((double)numDocuments)/docsWithTerm.get(term);
			invDocFreq = Math.log(invDocFreq);
			idf.put(term, invDocFreq);
			maxScore = Math.max(maxScore, invDocFreq);
		}
		
		for(String term: idf.keySet())
		{
			idf.put(term, idf.get(term)/maxScore);
		}
		
		return idf;
	}
	
	private List<String> tokenize(String toTokenize)
	{
		List<String> tokens = new ArrayList<String>();
		
		Matcher match = initialMatcher.matcher(toTokenize);
		
		if(match.find())
		{
			// Joins each pair of single letters around "and", so "at and t co" becomes "at&t co" and
			// survives as one token instead of two dropped one-letter tokens.
			toTokenize = toTokenize.replaceAll(initialRegex, "$1&$2 ");
		}
		
		
		// Splits on whitespace, hyphens and backslashes, then keeps each token of two or more
		// characters once, in first-seen order. The empty strings left by adjacent separators fail
		// the same length check. Example: "acme - widgets co" gives acme, widgets, co.
		String[] rawTokens = toTokenize.split("(\\s|-|\\\\)");
		
		for(String token: rawTokens)
		{
			if(token.length() > 1 && !tokens.contains(token))
			{
				tokens.add(token);
			}
		}
		
		return tokens;
	}
	
	// Static and stateless, so keys and inputs are cleaned identically. Example: "Acme (U.S.),
	// Inc." becomes "acme us inc". Hyphens, apostrophes and ampersands stay in the text.
	private static String clean(String token)
	{
		//lowercase, no commas, no . no ( or ) no '\' no '/' no "" no &#...; no ?
		token = token.toLowerCase();
			token = token.replaceAll(",", "");
			token = token.replaceAll("\\.", "");
			token = token.replaceAll("\\(", "");
			token = token.replaceAll("\\)", "");
			token = token.replaceAll("\\\\", "");
			token = token.replaceAll("/", "");
			token = token.replaceAll("\"", "");
			// Removes numeric character references such as "&#39;". The non-greedy .+? stops at
			// the first semicolon.
			token = token.replaceAll("&#.+?;", "");
			token = token.replaceAll("\\?", "");
		// Trimming comes last, so spaces left at either end where characters were removed also go.
		token = token.trim();
		
		return token;
	}
	
	// Scores the key side. The lookup uses document before it is lowercased, so it must be exactly
	// a key of tokensInDoc, which is what every caller passes. Tokens within a key are distinct,
	// so count is 1 whenever the term is present and the result is just the term's idf; an absent
	// term gives 0.
	private double tfidf(String term, String document)
	{
		List<String> termsInDoc = tokensInDoc.get(document);
		term = term.toLowerCase();
		document = document.toLowerCase();
		
		//if document doesn't contain term, return 0
		if(termsInDoc.contains(term))
		{
			//for the numerator, find out how many times the term occurs in the document
			int count = 0;
			for(String token: termsInDoc)
			{
				if(token.equalsIgnoreCase(term))
				{
					count += 1;
				}
			}
			
			return idf.get(term) / count;
		}
		return 0;
	}
	
	// Scores the input side. A present token weighs its idf if it is a key token, else its English
	// weight, else 1; an absent token gives 0.
	private double tfidf(String term, List<String> docTokens)
	{
		double value = 0;
		
		if(docTokens.contains(term))
		{
			Double out = idf.get(term);
			if(out != null)
			{
				value = out;
			}
			else
			{
				out = englishWordFreq.get(term);
				// A weight of exactly 0.0, which the table's most frequent word gets, falls
				// through to the default of 1, the same as a word missing from the table.
				if(out != null && out != 0.0)
				{
					value = out;
				}
				else
				{
					value = 1;
				}
			}
		}
		return value;
	}
	
	// Tokens found in the key vocabulary pass unchanged. Others take the nearest vocabulary term
	// by Levenshtein distance if it is within the length-based limit, or else stay as typed. The
	// output keeps input order and length, and two input tokens can map to the same term.
	private List<String> findClosestTokens(List<String> tokens)
	{
		List<String> matchedTokens = new ArrayList<String>();
		
		for(String token: tokens)
		{
			boolean foundMatch = false;
			
			int maxEditDistance = getMaxEditDistance(token.length());
			
			if(idf.containsKey(token))
			{
				matchedTokens.add(token);
				foundMatch = true;
			}
			else
			{
				String bestMatch = "";
				int bestDistance = Integer.MAX_VALUE;
				
				for(String possibleMatch: idf.keySet())
				{
					int editDistance = calculateEditDistance(possibleMatch, token);
					
					// Strict less-than keeps the first term found at the best distance, and
					// HashMap order decides which term that is.
					if(editDistance < bestDistance)
					{
						bestMatch = possibleMatch;
						bestDistance =  editDistance;
					}
				}
				
				// Example: "widgts" (length 6, limit 1) is one edit from "widgets" and is
				// replaced. A token with nothing that close stays as typed and still adds weight
				// to the input's total in findClosestDocument.
				if(bestDistance <= maxEditDistance)
				{
					matchedTokens.add(bestMatch);
					foundMatch = true;
				}
			}
			
			if(!foundMatch)
			{
				matchedTokens.add(token);
			}
		}
		
		return matchedTokens;
	}
	
	// Allows 20% of the length, truncated, but never less than 1. Lengths 2 to 9 allow 1 edit, 10
	// to 14 allow 2, and 15 allows 3.
	private static int getMaxEditDistance(int length)
	{
		return Math.max((int)(.20 * length), 1);
	}
	
	// Scores the input against keys in two ways. The right score is the share of a key's weight
	// found among the input tokens, and the left score is the share of the input's weight found in
	// the key. Each direction keeps its own best key for makeDecision to compare.
	private MatchAndScore findClosestDocument(String inputDoc)
	{
		if(inputDoc == null)
		{
			return null;
		}
		
		String cleanedDoc = inputDoc.toLowerCase();
		cleanedDoc = clean(cleanedDoc);
		cleanedDoc = handleSynonymCorrection(cleanedDoc);
		
		List<String> tokensToMatch = tokenize(cleanedDoc);
		List<String> closestMatchingTokens = findClosestTokens(tokensToMatch);
		
		String bestMatchRightDocument = "";
		double bestMatchRightValue = 0;
		String bestMatchLeftDocument = "";
		double bestMatchLeftValue = 0;
		
		double inputDocMaxScore = 0;
		
		for(String token: closestMatchingTokens)
		{
			// Builds the input's total weight, the left score's denominator. Tokens left unmatched
			// still count, through their English weight or 1, which lowers every left score.
			inputDocMaxScore += tfidf(token, closestMatchingTokens);
		}
		
		//iterate through docs and get the total tfidf for each
		for(String document: tokensInDoc.keySet())
		{
			//quick check to see if we're searching for this exact doc
			if(cleanedDoc.equalsIgnoreCase(document))
			{
				// An exact match of the cleaned, corrected input returns at once with both scores
				// 1, discarding any scores already computed for other keys.
				MatchAndScore mas = new MatchAndScore();
				mas.leftMatch = document;
				mas.rightMatch = document;
				mas.leftScore = 1;
				mas.rightScore = 1;
				mas.input = inputDoc;
				return mas;
			}
			
			double thisDocRightScore = 0;
			double thisDocLeftScore = 0;
			
			//iterate over doc terms and get their tfidf for the document
			for(String token: closestMatchingTokens)
			{
				double thisTokenScore = tfidf(token, document);
				
				thisDocRightScore += Math.pow(thisTokenScore, scoringPower);
			}
			
			thisDocRightScore = thisDocRightScore / documentMaxScore.get(document);
			
			// Strict greater-than with a start of 0 means ties keep the earlier key in HashMap
			// order, and if no key scores above 0 the match stays empty with score 0. A 0/0 ratio
			// is NaN and never wins.
			if(thisDocRightScore > bestMatchRightValue)
			{
				bestMatchRightValue = thisDocRightScore;
				bestMatchRightDocument = document;
			}
			
			for(String token: tokensInDoc.get(document))
			{
				double thisTokenScore = tfidf(token, closestMatchingTokens);
				
				thisDocLeftScore += Math.pow(thisTokenScore, scoringPower);
			}
			
			// An input with no tokens of two or more characters has a total of 0, which makes
			// every left score NaN, so the left match stays empty. Example: key acme 0.5 plus
			// widgets 1.0 against input acme, widgets and an unknown intl weighing 1 gives right
			// 1.5 / 1.5 = 1.0 and left 1.5 / 2.5 = 0.6.
			thisDocLeftScore = thisDocLeftScore / inputDocMaxScore; 
			
			if(thisDocLeftScore > bestMatchLeftValue)
			{
				bestMatchLeftValue = thisDocLeftScore;
				bestMatchLeftDocument = document;
			}
		}
		
		MatchAndScore mas = new MatchAndScore();
		mas.input = inputDoc;
		mas.rightMatch = bestMatchRightDocument;
		mas.rightScore = bestMatchRightValue;
		mas.leftMatch = bestMatchLeftDocument;
		mas.leftScore = bestMatchLeftValue;
		return mas;
	}
	
	// Levenshtein distance from Commons Lang: the count of single-character insertions, deletions
	// and substitutions.
	private static int calculateEditDistance(String first, String second)
	{
	    return StringUtils.getLevenshteinDistance(first, second);
	}
	
	// The build runs on the first call and again after any failed attempt; on failure this returns
	// null for the record without reaching the superclass. Only the first parameter is read, as a
	// String, and the chosen value replaces the whole list before the inherited keyed lookup runs.
	@Override
	public JSONObject buildEnrichedElement(EnrichmentAction action, ParameterList values) {
		
		// Setup a name data source for filtering.
		try
		{
			buildPreProcessDataFromAction(action);
			failedToInitialize = false;
		}
		catch(Exception e)
		{
			if(!failedToInitialize)
			{
				logger.error("Could not prepare data for fuzzy matching.", e);
			}
			
			failedToInitialize = true;
			return null;
		}
		
		//get threshold
		double threshold = action.getDoubleProperty("decisionThreshold");
		boolean passThroughOnNoMatch = action.getBooleanProperty("passThroughOnNoMatch");
		
		
		// A null input field gives a null match, and this returns null.
		MatchAndScore mas = findClosestDocument(values.get(0, String.class));
		if(mas == null)
		{
			return null;
		}
		
		// When the match is rejected with pass-through off, the NO MATCH text itself becomes the
		// lookup value given to the superclass.
		String matchedDocument = makeDecision(mas, threshold, passThroughOnNoMatch);
		
		values = new ParameterList(new Object[]{matchedDocument});
		
		return super.buildEnrichedElement(action, values);
	}
	
	// Builds the tables by calling the two build methods directly on one statement, then matches
	// each line of an input file on 20 threads. It removes repeated score lines and sorts them
	// into decided and undecided files with a fixed threshold of 0.65.
	public static void main(String []args) throws Exception
	{
		String url = "jdbc:h2:tcp://dimdb.example:8161/commondb";
		String user = "SA";
		String password = "PASSWORD_PLACEHOLDER";
		
		String column = "NAME";
		String table = "STOCK_NAMES";
		String synonymTable = "SYNONYMS";
		String englishTable = "ENGLISH_WORD_FREQUENCIES";

		Connection conn = null;
		while(conn == null)
		{
			try
			{
				conn = DriverManager.getConnection(url, user, password);
			}
			catch(Exception e)
			{
				System.out.println("retrying...");
			}
		}
		
		conn.setAutoCommit(true);
		Statement statement = conn.createStatement();
		
		System.out.println("Begin Data Processing...");
		FuzzyKeyedDimension fkd = new FuzzyKeyedDimension();
		fkd.buildPreProcessData(table, column, synonymTable, statement);
		fkd.buildSecondaryData(englishTable, statement);
		
		BufferedReader rdr = new BufferedReader(new FileReader(new File("C:\\Users\\analyst\\Documents\\procurementNameOnly.csv")));
		String line = rdr.readLine();
		
		BufferedWriter wtr = new BufferedWriter(new FileWriter(new File("C:\\Users\\analyst\\Documents\\procMatches2syn.csv")));
		BufferedWriter wtrDecideDebug = new BufferedWriter(new FileWriter(new File("C:\\Users\\analyst\\Documents\\procDebugDecisions.csv")));
		
		List<String> outList = Collections.synchronizedList(new ArrayList<String>());
		List<String> decideList = Collections.synchronizedList(new ArrayList<String>());
		// Workers only read the tables built above, before the pool starts.
		ExecutorService executor = Executors.newFixedThreadPool(20);
		// Each line becomes one task, and results land in the lists in completion order, not input
		// order.
		while(line != null)
		{
			getAndPrintClosest(fkd, line, outList, decideList, executor);
			line = rdr.readLine();
		}
		
		rdr.close();
		
		executor.shutdown();
		// Waits for every submitted task before the lists are written. The return value, false on
		// timeout, is not checked.
		executor.awaitTermination(55, TimeUnit.DAYS);
		
		for(String s: decideList)
		{
			wtrDecideDebug.write(s);
			wtrDecideDebug.newLine();
		}
		
		wtrDecideDebug.close();
		
		for(String s: outList)
		{
			wtr.write(s);
			wtr.newLine();
		}
		
		wtr.close();
		
		System.out.println("Data Processing Complete, Begin Deduplication...");
		
		rdr = new BufferedReader(new FileReader(new File("C:\\Users\\analyst\\Documents\\procMatches2syn.csv")));
		line = rdr.readLine();
		
		List<String> lines = new ArrayList<String>();
		while(line != null)
		{
			// Keeps the first copy of each exact line, and List.contains makes this quadratic in
			// the number of lines. Since each line starts with the input, repeats come from names
			// that appear more than once in the input file.
			if(!lines.contains(line))
			{
				lines.add(line);
			}
			
			line = rdr.readLine();
		}
		
		wtr = new BufferedWriter(new FileWriter(new File("C:\\Users\\analyst\\Documents\\procMatches2wayDeDupedsyn.csv")));
		
		for(String s: lines)
		{
			wtr.write(s);
			wtr.newLine();
		}
		
		wtr.close();
		rdr.close();
		
		System.out.println("Deduplication Complete, Begin Scoring...");
		
		//with this resulting de-duped file, make 2 new files, one of decided results, and one of undecided
		rdr = new BufferedReader(new FileReader(new File("C:\\Users\\analyst\\Documents\\procMatches2wayDeDupedsyn.csv")));
		BufferedWriter wtrScore = new BufferedWriter(new FileWriter(new File("C:\\Users\\analyst\\Documents\\procTwoWayScoressyn.csv")));
		BufferedWriter wtrDecide = new BufferedWriter(new FileWriter(new File("C:\\Users\\analyst\\Documents\\procTwoWayDecidesyn.csv")));
		
		line = rdr.readLine();
		String header = "INPUT\tMATCH\tLEFT SCORE\tRIGHT SCORE\tSCORE MULTIPLIED\tSCORE AVERAGE\tALTERNATE MATCH";
		wtrDecide.append(header);
		wtrDecide.newLine();
		
		while(line != null)
		{
			// The -1 limit keeps trailing empty fields, so a row with an empty left match still
			// splits into five parts, in the order ExecutionStep writes them.
			String[] parts = line.split("\t", -1);
			String input = parts[0];
			String rightMatch = parts[1];
			String strRightScore = parts[2];
			String leftMatch = parts[3];
			String strLeftScore = parts[4];
			
			// Double.parseDouble reads back "NaN" and other values exactly as string concatenation
			// printed them.
			double rightScore = Double.parseDouble(strRightScore);
			double leftScore = Double.parseDouble(strLeftScore);

			MatchAndScore mas = new MatchAndScore();
			mas.leftMatch = leftMatch;
			mas.leftScore = leftScore;
			mas.rightMatch = rightMatch;
			mas.rightScore = rightScore;
			mas.input = input;
			
			double threshold = .65;
			// Pass-through is off, so a rejection returns NO_MATCH_FOUND and the full score line
			// goes to the undecided file instead.
			String decision = fkd.makeDecision(mas, threshold, false);
			
			if(!NO_MATCH_FOUND.equals(decision))
			{
				wtrDecide.write(input + "\t" + decision);
				wtrDecide.newLine();
			}
			else
			{
				wtrScore.write(line);
				wtrScore.newLine();
			}
			
			line = rdr.readLine();
		}
		
		rdr.close();
		wtrDecide.close();
		wtrScore.close();
	}

	// Accepts only when the left and right directions picked the same key and their average
	// reaches the threshold, and then returns that key's raw column value. Example: scores 0.6 and
	// 1.0 average 0.8 and are accepted at 0.65; scores 0.6 and 0.6 average 0.6 and are rejected.
	private String makeDecision(MatchAndScore mas,
			double threshold, boolean passThroughOnNoMatch) {
		String decision = null;
		
		double scoreAvg = (mas.leftScore + mas.rightScore)/2;
		if((mas.leftMatch).equalsIgnoreCase(mas.rightMatch) && scoreAvg >=threshold)
		{
			decision = cleanToOriginal.get(mas.leftMatch);
		}
		else if(passThroughOnNoMatch)
		{
			// cleanToOriginal is keyed by cleaned, synonym-corrected keys while mas.input is the
			// raw field, so this finds something only when the raw input already equals such a
			// key. Otherwise the raw input is passed on.
			decision = cleanToOriginal.get(mas.input);
			if(decision == null)
			{
				decision = mas.input;
			}
		}
		else
		{
			decision = NO_MATCH_FOUND;
		}
		
		return decision;
	}
	
	// Only submits the task; the matching and its output happen later on a pool thread.
	private static void getAndPrintClosest(FuzzyKeyedDimension fkd, String s, List<String> out, List<String> outDecision, ExecutorService executor) throws IOException {
		ExecutionStep step = new ExecutionStep(fkd, s, out, outDecision);
		executor.submit(step);
	}
	
	// Handles one input line per task. Tasks share the instance, read only its built maps and
	// append to the synchronized lists.
	private static class ExecutionStep implements Runnable
	{
		private FuzzyKeyedDimension fkd;
		private String in;
		private List<String> out;
		private List<String> outDecision;
		
		public ExecutionStep(FuzzyKeyedDimension fkd, String s, List<String> out, List<String> outDecision)
		{
			this.fkd = fkd;
			this.in = s;
			this.out = out;
			this.outDecision = outDecision;
		}
		
		@Override
		public void run()
		{
			MatchAndScore closest = fkd.findClosestDocument(in);
			
			// This column order (input, right match, right score, left match, left score) is the
			// order main's scoring pass splits back apart.
			String tabSepResults = "" + 
						closest.input + "\t" + closest.rightMatch + "\t" + closest.rightScore + "\t" + closest.leftMatch + "\t" + closest.leftScore;
			out.add(tabSepResults);
			outDecision.add(closest.input + "\t" + fkd.makeDecision(closest, .65, false));
		}
		
	}
	
	// Holds the result of one lookup: the right fields name the key best covered by the input, and
	// the left fields the key that best covers the input.
	private static class MatchAndScore
	{
		public String input;
		public String rightMatch;
		public double rightScore;
		
		public String leftMatch;
		public double leftScore;
	}
}
