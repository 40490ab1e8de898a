/*
 * Creates the local SQLite database that holds the maths content, question statistics, user
 * progress and study plans, and reads the topic list back from it. SQLiteOpenHelper calls onCreate
 * the first time the database file is opened. onCreate builds every table with CREATE TABLE IF NOT
 * EXISTS and then seeds the question types through insert_into_database. numOfTopics and
 * getTopicDetails each fetch a handle with getWritableDatabase into the shared m_db field before
 * querying. getTopicDetails calls numOfTopics first, only to size its result list.
 */
package technologies.angular.bvms.maths;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
  
    //Database name
    private static String m_DB_NAME = "MathsData";
    /**
     * Each query method overwrites this with getWritableDatabase before running any query, so no
     * method relies on an earlier call having set it.
     */
    private SQLiteDatabase m_db;
    private static DBHelper dbinstance = null;
    
    /**
     * One row per user: names, city, contact and social ids, profile and cover pictures as blobs,
     * and rank and experience points stored as text.
     */
    private static final String USER_DETAILS = "user_details";
    //table to store topics' names
    private static final String TOPICS_MATHS = "topics_maths";
    
    //table to store topic test details
    private static final String TOPIC_TEST_LIST = "topic_test_list_maths";
    
    //table to store full paper details
    private static final String FULL_PAPER_LIST = "fp_list_maths";
    
    //table to store formulas details
    private static final String FORMULAS = "formulas_maths";
    
    //table to store summary details
    private static final String SUMMARY = "summary_maths";
   
    //table to store tip and trick related to questions
    private static final String TIPTRICK = "tipstricks_maths";
    
    //table to videos download address
    private static final String VIDEOS = "video_maths";
    
    //table to videos type
    private static final String VIDEOS_TYPE = "video_type_maths";
    
    
    //table to store topic wise questions details
    private static final String TW_QUESTIONS = "topic_wise_maths_questions";
    
    //table to store full paper questions details
    private static final String FP_QUESTIONS = "full_paper_questions_maths";
    
    //table to store topic test questions details
    private static final String TT_QUESTIONS = "topic_test_questions_maths";
    
    //table to store type of question
    private static final String QUESTION_TYPES = "type_of_questions";
    
    //table to store analysis'
    private static final String FP_QUES_OPT_ANALYSIS = "fp_questions_opt_analysis_maths";
    
    /**
     * Per topic-test question, how often it was attempted, answered correctly and answered
     * wrongly, keyed by topic_test_id and question_id.
     */
    private static final String TT_QUES_OPT_ANALYSIS = "tt_questions_opt_analysis_maths";
    
    /**
     * Per full-paper question, average and total times split into correct, attempted, wrong and
     * unattempted cases, alongside the question's level and topic.
     */
    private static final String FP_QUES_TIME_ANALYSIS = "fp_questions_time_analysis_maths";
    
    /**
     * Same time split as the full-paper table, but keyed by topic_test_id and carrying topic_name
     * instead of a level.
     */
    private static final String TT_QUES_TIME_ANALYSIS = "tt_questions_time_analysis_maths";
    
    /**
     * Per topic-wise question, a separate counter for how many times each of the four options was
     * chosen.
     */
    private static final String TW_TIME_OPTIONS_OPTED = "tw_times_options_opted_maths";
    
    /**
     * Per topic-wise question, counts of correct, total and wrong attempts.
     */
    private static final String TW_TIME_QUES_CORRECTLYOPT = "tw_times_questions_correctlyopted_maths";
    
    /**
     * Per topic-wise question, averages and totals of time for all attempts, correct attempts and
     * wrong attempts, plus time spent on it while it was left unattempted.
     */
    private static final String TW_TIME_ANALYSIS = "tw_time_analysis_maths";
    
    //table to motivational quotes details
    private static final String MOTIVATIONAL_QUOTES = "motivational_quotes";
    
    //table to store analysis of the user related to fullpaper section
    private static final String USER_FP_ANALYSIS =  "user_fp_analysis_maths";
    
    /**
     * The user's own record for each full-paper question: which of the four options were chosen,
     * whether the answer was correct, whether it was attempted, the favourite mark and the time
     * taken.
     */
    private static final String USER_FP_QUES_SPEC_ANALYSIS = "user_fp_questions_specific_analysis_maths";
    
    //table to store analysis of the user related to topic test section
    private static final String USER_TT_ANALYSIS =  "user_tt_analysis_maths";
	
    /**
     * Same per-question record as the full-paper one, keyed by topic_test_id and also carrying
     * topic_name.
     */
    private static final String USER_TT_QUES_ANALYSIS = "user_tt_question_analysis_maths";
    
    //table to store analysis of the user related to topic wise section
    private static final String USER_TW_QUES_ANALYSIS =   "user_specific_tw_questions_analysis_maths";
    
    /**
     * Per-topic summary for the user: questions attempted against the total, correct and wrong
     * counts, number of attempts, and experience points.
     */
    private static final String USER_TW_ANALYSIS = "user_specific_tw_analysis_maths";
    
    //table to store quality and speed ratio of user 
    private static final String USER_SP_ACC_PER = "user_sp_acc_per_details_maths";
    
    //table to store user specific topic test list information
    private static final String USER_TOPIC_TEST_LIST = "user_specific_topic_test_list_analysis";
    
    //table to store user specific full paper list information
    private static final String USER_FULL_PAPER_LIST = "user_specific_full_paper_list_analysis";
    
    /**
     * Default plan, holding one ratio_days value per topic_id.
     */
    private static final String PLAN_DEF = "plan_default_maths";
    
    /**
     * Custom plan, holding one planned date per topic_id in date_planned.
     */
    private static final String PLAN_CUSTOM = "plan_custom_maths";

    /**
     * Version handed to SQLiteOpenHelper; raising it makes SQLiteOpenHelper call onUpgrade for an
     * existing database file instead of onCreate.
     */
    private static int m_currentDBVersion = 1;
    private static int[] version = null;

    
	/**
	 * Uses the fixed name m_DB_NAME and the default cursor factory; the file is opened, or
	 * created, only when getWritableDatabase is first called.
	 */
	public DBHelper(Context context) {
        super(context, m_DB_NAME, null, m_currentDBVersion);
    }

    /**
     * Lets the caller choose the database name and the cursor factory.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, m_currentDBVersion);
    }
    
    
    /**
     * SQLiteOpenHelper runs this only when it creates the database file, inside its own
     * transaction, so a failing statement rolls back every table created before it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// user_id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert that leaves out user_id
    	// is given the next free id.
    	db.execSQL("CREATE TABLE IF NOT EXISTS "+USER_DETAILS+
                "(user_id INTEGER PRIMARY KEY, user_name text, first_name text, last_name text, "
                + "user_city text, user_password text, user_phone_number text, "
                + "user_created_date text, user_class text, user_school text, "
                + "user_facebook_id text, user_gmail_id text, "
                + "user_profic_pic blob, user_cover_photo blob, "
                + "user_rank text, user_experience_points text);");
    	
        // getTopicDetails reads only topic_name from this table; numOfTopics counts its rows.
        String query = "CREATE TABLE IF NOT EXISTS "+TOPICS_MATHS+
                "(topic_id INTEGER PRIMARY KEY, topic_name text)";
        db.execSQL(query);
    	
        // One row per topic test, holding its question count, total and average solving time, how
        // often it was taken, and the optimum time.
        query = "CREATE TABLE IF NOT EXISTS "+TOPIC_TEST_LIST+
        		"(id INTEGER PRIMARY KEY, topic_test_id integer, "
                + "topic text, number_of_questions integer,"
                + "total_time_taken_to_solve integer, "
                + "average_time_taken_solve integer, "
                + "number_of_times_opted integer, "
                + "optimum_time_required integer)";
        db.execSQL(query);
    	
		// Same aggregates as the topic-test list, one row per full paper identified by
		// paper_number_id.
		query = "CREATE TABLE IF NOT EXISTS "+FULL_PAPER_LIST+
    		"(id INTEGER PRIMARY KEY, "
			+ "paper_number_id integer, average_time_taken_solve integer, "
			+ "total_time_taken_to_solve integer, number_of_times_opted integer, "
			+ "number_of_questions integer, optimum_time_required integer)";
		db.execSQL(query);
    	
		// Formulas, summaries and tips share this shape: text for a topic, plus a flag and an
		// address for an optional image.
		query = "CREATE TABLE IF NOT EXISTS "+FORMULAS+
    		"(id integer primary key, "
            + "formula_id integer, topic text, formula_text text, "
            + "formula_image_flag integer, formula_image_address text)";
		db.execSQL(query);
    	
		query = "CREATE TABLE IF NOT EXISTS "+SUMMARY+
    		"(id integer primary key, summary_id integer, topic text, summary_text text, "
            + "summary_image_flag integer, summary_image_address text)";
		db.execSQL(query);
    	
    	
		query = "CREATE TABLE IF NOT EXISTS "+TIPTRICK+
    		"(id integer primary key, tiptrick_id integer, topic text, tiptrick_text text, "
        + "tiptrick_image_flag integer, tiptrick_image_address text)";
		db.execSQL(query);
    	
        // video_type_id links each video to a row of the video type table created next; no foreign
        // key is declared, so SQLite does not enforce the link.
        query = "CREATE TABLE IF NOT EXISTS "+VIDEOS+
        		"(id integer primary key, video_id integer, "
                + "video_type_id integer, topic text,"
                + " video_address text, video_text text, "
                + "video_publisher text)";
        db.execSQL(query);
    	
    	
        query = "CREATE TABLE IF NOT EXISTS "+VIDEOS_TYPE+
        		"(id integer primary key,"
                + " video_type_id integer, video_type_name text)";
        db.execSQL(query);
    	
    	
        // Each of the four options has its own answer flag, so more than one can be marked
        // correct; type_of_question_id refers to the ids seeded into QUESTION_TYPES. Columns are
        // spelt forth_option and answer_forth_opt_flag, and queries must use those names.
        query = "CREATE TABLE IF NOT EXISTS "+TW_QUESTIONS+
        		"(id integer primary key, "
                + "question_id integer, question text, first_option text, "
                + "second_option text, third_option text, forth_option text, "
                + "answer_first_opt_flag integer, answer_second_opt_flag integer, "
                + "answer_third_opt_flag integer, answer_forth_opt_flag integer, "
                + "topic text, level_of_question integer, image_flag integer, "
                + "image_address text, type_of_question_id integer)";
        db.execSQL(query);
    	
        // Same option and answer columns as the topic-wise questions, grouped by paper_number_id
        // and carrying question_topic and question_level.
        query = "CREATE TABLE IF NOT EXISTS "+FP_QUESTIONS+
        		"(id integer primary key, paper_number_id integer, question_id integer, "
        		+ "question_topic text, question_level integer, question text, first_option text, "
                + "second_option text, third_option text, forth_option text, "
                + "answer_first_opt_flag integer, answer_second_opt_flag integer, "
                + "answer_third_opt_flag integer, answer_forth_opt_flag integer, "
                + "image_flag integer, image_address text, "
                + "type_of_question_id integer)";
        db.execSQL(query);

        // Same option and answer columns again, grouped by topic_test_id and carrying topic_name.
        query = "CREATE TABLE IF NOT EXISTS "+TT_QUESTIONS+
                "(id integer primary key, topic_test_id integer, topic_name text, "
                + "question_id integer, question_level integer, question text, "
                + "first_option text, second_option text, "
                + "third_option text, forth_option text, answer_first_opt_flag integer, "
                + "answer_second_opt_flag integer, answer_third_opt_flag integer, "
                + "answer_forth_opt_flag integer, image_flag integer, image_address text, "
                + "type_of_question_id integer)";
        db.execSQL(query);
    	
        // type_of_question_id is the primary key, so each type id can exist only once;
        // insert_into_database relies on that table being empty.
        query = "CREATE TABLE IF NOT EXISTS "+QUESTION_TYPES+
                "(type_of_question_id integer primary key, type_of_question_name text)";
        db.execSQL(query);
    	
        // Per full-paper question, how often it was attempted, answered correctly and answered
        // wrongly, with its level and topic.
        query = "CREATE TABLE IF NOT EXISTS "+FP_QUES_OPT_ANALYSIS+
                "(id integer primary key, paper_number_id integer, question_id integer, "
                + "level_of_question integer, topic_of_question text, "
                + "number_of_times_opted integer, number_of_correctly_opted integer, "
                + "number_of_wrongly_opted integer)";
        db.execSQL(query);
    	
        query = "CREATE TABLE IF NOT EXISTS "+TT_QUES_OPT_ANALYSIS+
                "(id integer primary key, topic_test_id integer, question_id integer, topic_name text, "
                + "number_of_times_opted integer, number_of_correctly_opted integer, number_of_wrongly_opted integer)";
        db.execSQL(query);
    	
        query = "CREATE TABLE IF NOT EXISTS "+FP_QUES_TIME_ANALYSIS+
                "(id integer primary key, paper_number_id integer, question_id integer, "
                + "level_of_question integer, topic_of_question text, "
                + "avg_time_coropted integer, tot_time_coropted integer, "
                + "avg_time_opted integer, tot_time_opted integer, "
                + "avg_time_wronglyopted integer, tot_time_wronglyopted integer, "
                + "avg_time_unopted integer, tot_time_unopted integer)";
        db.execSQL(query);
    	
        query = "CREATE TABLE IF NOT EXISTS "+TT_QUES_TIME_ANALYSIS+
                "(id integer primary key, topic_test_id integer, question_id integer, topic_name text, "
                + "avg_time_coropted integer, tot_time_coropted integer, "
                + "avg_time_opted integer, tot_time_opted integer, "
                + "avg_time_wronglyopted integer, tot_time_wronglyopted integer, "
                + "avg_time_unopted integer, tot_time_unopted integer)";
        db.execSQL(query);
    	
        // The per-question tables for topic-wise practice, here and below, are keyed by
        // question_id together with topic and level_of_question.
        query = "CREATE TABLE IF NOT EXISTS "+TW_TIME_OPTIONS_OPTED+
        		"(id integer primary key, question_id integer, topic text, level_of_question integer, "
                + "number_of_times_option1_opted integer, number_of_times_option2_opted integer, "
                + "number_of_times_option3_opted integer, number_of_times_option4_opted integer)";
        db.execSQL(query);
    	
        query = "CREATE TABLE IF NOT EXISTS "+TW_TIME_QUES_CORRECTLYOPT+
        		"(id integer primary key, question_id integer, topic text, level_of_question integer, "
                + "num_times_correctly_opted integer, num_times_opted integer, "
                + "num_times_wronglyopted integer)";
        db.execSQL(query);
    	
        query = "CREATE TABLE IF NOT EXISTS "+TW_TIME_ANALYSIS+
        		"(id integer primary key, question_id integer, topic text, level_of_question integer, "
                + "average_time_taken_attempt integer, total_time_taken_attempt integer, "
                + "average_time_taken_correctly_attempt integer, "
                + "total_time_taken_correctly_attempt integer, "
                + "average_time_taken_wrongly_attempt integer, "
                + "total_time_taken_wrongly_attempt integer, "
                + "average_time_wasted_unattempted integer, total_time_wasted_unattempted integer)";
        db.execSQL(query);
    	
		// One row per full-paper attempt summary: questions attempted, correct and wrong counts,
		// time_spend, and how often the paper was taken.
		query = "CREATE TABLE IF NOT EXISTS "+USER_FP_ANALYSIS+
	        	"(id INTEGER PRIMARY KEY, paper_number_id integer,"
                + " number_of_questions_opted integer, number_of_correctly_opted integer, "
                + "number_of_wrongly_opted integer, time_spend integer, number_of_times_opted integer)";
	    db.execSQL(query);
    	
		query = "CREATE TABLE IF NOT EXISTS "+USER_FP_QUES_SPEC_ANALYSIS+
	        	"(id INTEGER PRIMARY KEY,"
                    + " paper_number_id integer, question_id integer, correctly_opted_flag integer,"
                    + " first_option_opted_flag integer,"
                    + " second_option_opted_flag integer,"
                    + " third_option_opted_flag integer,"
                    + " forth_option_opted_flag integer, favorite integer,"
                    + " time_taken integer, opted_flag integer)";
	    db.execSQL(query);
    	
		query = "CREATE TABLE IF NOT EXISTS "+USER_TW_QUES_ANALYSIS+
	        	"(id INTEGER PRIMARY KEY, question_id integer , topic text, level_of_question integer, "
                + "correctly_opted_flag integer, first_option_opted_flag integer,"
                + " second_option_opted_flag integer,"
                + " third_option_opted_flag integer, forth_option_opted_flag integer,"
                + " num_of_times_opted integer, favorite integer, time_taken integer)";
	    db.execSQL(query);
    	
		query = "CREATE TABLE IF NOT EXISTS "+USER_TW_ANALYSIS+
	        	"(id INTEGER PRIMARY KEY,"
                    + " topic_name text, number_of_questions_opted integer,"
                    + " number_of_total_questions integer, number_of_correctly_opted integer, number_of_wrongly_opted integer,"
                    + " number_of_times_opted integer, experience_points integer)";
	    db.execSQL(query);
    	
		// topic is the primary key, so there is at most one row per topic name, and inserting a
		// second row for the same topic fails.
		query = "CREATE TABLE IF NOT EXISTS "+USER_TOPIC_TEST_LIST+
	        	"(topic text primary key, number_of_tests integer,"
                    + " number_of_tests_opted integer)";
	    db.execSQL(query);
    	
		// No key column is declared, so rows have only the implicit rowid and SQLite allows any
		// number of them.
		query = "CREATE TABLE IF NOT EXISTS "+USER_FULL_PAPER_LIST+
	        	"(number_of_full_papers integer"
                    + ", number_of_opted_papers integer)";
	    db.execSQL(query);
    	
		// Like the full-paper list table, this has no declared key, so nothing limits it to a
		// single row of speed, accuracy and performance.
		query = "CREATE TABLE IF NOT EXISTS "+USER_SP_ACC_PER+
	        	"(speed integer,"
                    + " accuracy integer,"
                    + " performance integer)";
	    db.execSQL(query);
    	
		// Per topic test, the user's attempt summary: questions attempted, correct and wrong
		// counts, time_spend, and how often the test was taken.
		query = "CREATE TABLE IF NOT EXISTS "+USER_TT_ANALYSIS+
	        	"(id INTEGER PRIMARY KEY, topic_test_id integer,"
	                + " topic_name text,"
                    + " number_of_questions_opted integer,"
                    + " number_of_correctly_opted integer,"
                    + " number_of_wrongly_opted integer,"
                    + " time_spend integer,"
                    + " number_of_times_opted integer)";
	    db.execSQL(query);
    	
		query = "CREATE TABLE IF NOT EXISTS "+USER_TT_QUES_ANALYSIS+
	        	"(id INTEGER PRIMARY KEY, topic_test_id integer ,"
	                + " topic_name text,"
	                + " question_id integer,"
                    + " correctly_opted_flag integer,"
                    + " first_option_opted_flag integer,"
                    + " second_option_opted_flag integer,"
                    + " third_option_opted_flag integer,"
                    + " forth_option_opted_flag integer,"
                    + " favorite integer,"
                    + " time_taken integer,"
                    + " opted_flag integer)";
	    db.execSQL(query);
    	

        query = "CREATE TABLE IF NOT EXISTS "+MOTIVATIONAL_QUOTES+
                "(quote_id integer primary key, quote_text text, "
                + "quote_image_flag integer, quote_image_address text)";
        db.execSQL(query);
    	
        // topic_id is the primary key in both plan tables, so each topic has at most one default
        // and one custom entry.
        query = "CREATE TABLE IF NOT EXISTS "+PLAN_DEF+
                "(topic_id integer primary key, ratio_days integer)";
        db.execSQL(query);
    	
		query = "CREATE TABLE IF NOT EXISTS "+PLAN_CUSTOM+
                       "(topic_id integer primary key, date_planned String)";
		db.execSQL(query);
    	// Seeding runs last so that QUESTION_TYPES already exists; it shares onCreate's
    	// transaction, so a failed insert also undoes the table creation.
    	insert_into_database(db);   
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    /**
     * Inserts the two fixed question types with explicit ids 1 and 2; because those ids are the
     * primary key, running this again on the same database makes execSQL throw an SQLException.
     */
    public void insert_into_database(SQLiteDatabase db)
    {
    	db.execSQL("insert into "+QUESTION_TYPES+" values(1, 'Single Choice')");
    	db.execSQL("insert into "+QUESTION_TYPES+" values(2, 'Multiple Choice')");
    }
    
    /**
     * Returns the row count of the topics table, or 0 when the table is empty. count(*) always
     * yields exactly one row, so the cursor holds that single number.
     */
    public int numOfTopics(){
        int num_of_topics;
        // getWritableDatabase may create the database file here and run onCreate on first use.
        m_db = this.getWritableDatabase();
        Cursor cursor = null;
        if (m_db != null)
        {
            cursor = m_db.rawQuery("select count(*) from '"+TOPICS_MATHS+"';", null);
            // The cursor must be moved onto its single row before getInt can read column 0.
            cursor.moveToFirst();
        }
        if (cursor.getCount() == 0 || cursor == null)
        {
            return 0;
        }
        num_of_topics = cursor.getInt(0);
        cursor.close();
        return num_of_topics;   
    }
    
    /**
     * Builds one entry per row of topics_maths, or returns null rather than an empty list when the
     * table has no rows. The first constructor argument is the 1-based cursor position, not the
     * stored topic_id: rows Algebra then Geometry give (1, Algebra) and (2, Geometry). The query
     * has no ORDER BY, so those positions follow the order in which SQLite returns the rows.
     */
    public ArrayList<TopicSnippet> getTopicDetails(){   
        m_db = this.getWritableDatabase();
        // This count only sets the list's initial capacity; the loop below takes its length from
        // the cursor's own count.
        int numTopics = numOfTopics();
        ArrayList<TopicSnippet> topicSnipDetails = new ArrayList<TopicSnippet>(numTopics);
        String query;
        Cursor cursor = null;
            m_db = this.getWritableDatabase();
            if (m_db != null)
            {
                // Same table name as TOPICS_MATHS, written out as a literal, so renaming the
                // constant also requires changing this string.
                query = "select topic_name from topics_maths;";
                cursor = m_db.rawQuery(query, null);
            }
            if (cursor != null && cursor.getCount() != 0)
            {
                for (int i = 0;i < cursor.getCount();i++)
                {
                    // Positions the cursor on row i so that getString(0) reads that row's
                    // topic_name, the only column selected.
                    cursor.moveToPosition(i);
                	TopicSnippet m_topDetSnipObj = new TopicSnippet
                              (i+1,cursor.getString(0));
                    topicSnipDetails.add(m_topDetSnipObj);
                }
            }
            else
            {
            	topicSnipDetails = null;
            }
            // Closes the cursor on both the filled path and the empty path.
            if (cursor != null)
                cursor.close();
            return topicSnipDetails;     
    }
    
    

}
