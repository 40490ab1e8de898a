// Stand-in for the app's PHP web backend: an HTTP server that routes on the endpoint's file name,
// serves topics, formulas, tips, videos, questions, tests, papers and news from a JSON data file,
// and keeps in memory what the app posts (users, answers, plans, paper results, forum posts).
package technologies.angular.bvms.maths.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	// Robolectric loads this class once per sandbox; the running JDK server is shared through here.
	private static final String RUNNING_KEY = "technologies.angular.bvms.maths.backend.server";
	private static BackendServer s_instance;

	private final HttpServer m_server;
	private List<Object> m_topics = new ArrayList<>();
	private List<Object> m_papers = new ArrayList<>();
	private List<Object> m_news = new ArrayList<>();
	private final List<Map<String, Object>> m_users = new ArrayList<>();
	private final Map<String, Map<String, Object>> m_twAnswers = new HashMap<>();
	private final Map<String, Map<String, Object>> m_fpAnswers = new HashMap<>();
	private final Map<String, List<Integer>> m_fpTimes = new HashMap<>();
	private final Map<String, Map<String, String>> m_fpResults = new HashMap<>();
	private final List<Map<String, Object>> m_plans = new ArrayList<>();
	private final List<Map<String, Object>> m_forumQuestions = new ArrayList<>();
	private final List<Map<String, Object>> m_forumAnswers = new ArrayList<>();

	private BackendServer(HttpServer server) {
		m_server = server;
	}

	@SuppressWarnings("unchecked")
	public static BackendServer start(int port, Path dataFile) throws IOException {
		Map<String, Object> data = (Map<String, Object>) new JsonReader(
				new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).value();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		BackendServer backend = new BackendServer(server);
		backend.m_topics = list(data, "topics");
		backend.m_papers = list(data, "papers");
		backend.m_news = list(data, "news");
		server.createContext("/", backend::handle);
		server.start();
		System.getProperties().put(RUNNING_KEY, server);
		return backend;
	}

	/** Starts the server once per JVM on port 80 with the data file of system property backend.data. */
	public static synchronized BackendServer ensureStarted() throws IOException {
		if (s_instance == null) {
			Object running = System.getProperties().get(RUNNING_KEY);
			if (running instanceof HttpServer)
				s_instance = new BackendServer((HttpServer) running);
			else
				s_instance = start(80, Paths.get(System.getProperty("backend.data", "stubs/backend-data.json")));
		}
		return s_instance;
	}

	/** The last paper summary (all fields as posted) the user sent for the paper, or null. */
	public synchronized Map<String, String> paperResult(String userId, int paper) {
		return m_fpResults.get(userId + "|" + paper);
	}

	public void stop() {
		m_server.stop(0);
		System.getProperties().remove(RUNNING_KEY);
		synchronized (BackendServer.class) {
			if (s_instance == this)
				s_instance = null;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		Path dataFile = Paths.get(System.getProperty("backend.data", "stubs/backend-data.json"));
		start(port, dataFile);
		System.out.println("Backend stand-in listening on 127.0.0.1:" + port + " with " + dataFile.toAbsolutePath());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String endpoint = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.php$", "");
			Map<String, String> params = formParams(exchange.getRequestBody());
			Map<String, Object> answer = answer(endpoint, params);
			byte[] body = (answer == null ? "{\"success\":0,\"message\":\"unknown endpoint\"}" : toJson(answer))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} finally {
			exchange.close();
		}
	}

	private synchronized Map<String, Object> answer(String endpoint, Map<String, String> p) {
		String userId = p.getOrDefault("user_id", "");
		List<Map<String, Object>> rows = new ArrayList<>();
		switch (endpoint) {
		case "fetch_topics_maths":
			for (Object topic : m_topics)
				rows.add(row("topicName", str(topic, "name")));
			return result("topics_maths", rows);
		case "fetch_formulas_maths":
		case "fetch_tipsntricks_maths":
		case "fetch_videos_maths":
			return learnItems(endpoint, p.getOrDefault("topic_name", ""));
		case "fetch_topic_wise_questions_maths":
			return topicQuestions(userId, p.getOrDefault("topic_name", ""), p.get("question_id"));
		case "update_user_specific_tw_questions_analysis_maths": {
			String topicName = p.getOrDefault("topic_name", "");
			int questionId = toInt(p.get("question_id"));
			Map<String, Object> topic = topic(topicName);
			if (topic == null || questionId < 1 || questionId > list(topic, "questions").size())
				return failed();
			String key = userId + "|" + topicName + "|" + questionId;
			Map<String, Object> old = m_twAnswers.get(key);
			m_twAnswers.put(key, row("correctly_opted_flag", toInt(p.get("correctly_opted_flag")),
					"first_option_opted_flag", toInt(p.get("first_opted_option")),
					"second_option_opted_flag", toInt(p.get("second_opted_option")),
					"third_option_opted_flag", toInt(p.get("third_opted_option")),
					"forth_option_opted_flag", toInt(p.get("forth_opted_option")),
					"num_of_times_opted", toInt(p.get("num_of_times_opted")),
					"favorite", old == null ? num(list(topic, "questions").get(questionId - 1), "favorite") : old.get("favorite"),
					"time_spend", toInt(p.get("time_spend"))));
			return ok();
		}
		case "fetch_topics_tests_maths":
			for (Object topic : m_topics) {
				List<Object> tests = list(topic, "tests");
				for (int j = 0; j < tests.size(); j++)
					rows.add(row("topic_tests_id", j + 1, "topic", str(topic, "name"),
							"number_of_questions", list(tests.get(j), "questions").size(),
							"total_time_taken_solve", 0, "average_time_taken_solve", 0, "number_of_times_opted", 0,
							"optimum_time_required", num(tests.get(j), "optimum_time")));
			}
			return result("topic_tests_maths", rows);
		case "fetch_topic_test_user_analysis_maths":
			for (Object topic : m_topics)
				rows.add(row("topic", str(topic, "name"), "number_of_tests", list(topic, "tests").size(),
						"number_of_tests_opted", 0));
			return result("user_specific_topic_test_initial_analysis", rows);
		case "fetch_topic_tests_questions_maths":
			return topicTestQuestions(p.getOrDefault("topic_name", ""), toInt(p.get("paper_number")));
		case "fetch_full_papers_maths":
			for (int i = 0; i < m_papers.size(); i++) {
				List<Integer> times = m_fpTimes.getOrDefault(userId + "|" + (i + 1), Collections.emptyList());
				int total = 0;
				for (int t : times)
					total += t;
				rows.add(row("paper_number_id", i + 1,
						"total_number_of_questions", list(m_papers.get(i), "questions").size(),
						"total_time_taken_solve", total,
						"average_time_taken_solve", times.isEmpty() ? 0 : total / times.size(),
						"number_of_times_opted", times.size(),
						"optimum_time_required", num(m_papers.get(i), "optimum_time")));
			}
			return result("full_papers_maths", rows);
		case "fetch_full_papers_questions_maths":
			return fullPaperQuestions(userId, toInt(p.get("paper_number")));
		case "update_FullPapers_analysis_maths": {
			int paper = toInt(p.get("full_paper_id"));
			int questionId = toInt(p.get("question_id"));
			if (paper < 1 || paper > m_papers.size() || questionId < 1
					|| questionId > list(m_papers.get(paper - 1), "questions").size())
				return failed();
			m_fpAnswers.put(userId + "|" + paper + "|" + questionId,
					row("correctly_opted_flag", toInt(p.get("correctly_opted_flag")),
					"first_option_opted_flag", toInt(p.get("first_opted_option")),
					"second_option_opted_flag", toInt(p.get("second_opted_option")),
					"third_option_opted_flag", toInt(p.get("third_opted_option")),
					"forth_option_opted_flag", toInt(p.get("forth_opted_option")),
					"favorite", toInt(p.get("favorite_flag")),
					"time_spend", toInt(p.get("time_taken")),
					"opted_flag", toInt(p.get("opted_flag"))));
			return ok();
		}
		case "update_UserFullPaper_analysis_maths": {
			int paper = toInt(p.get("full_paper_id"));
			if (paper < 1 || paper > m_papers.size())
				return failed();
			m_fpTimes.computeIfAbsent(userId + "|" + paper, k -> new ArrayList<>()).add(toInt(p.get("total_time_spend")));
			m_fpResults.put(userId + "|" + paper, new HashMap<>(p));
			return ok();
		}
		case "fetch_users_custom_plan_maths":
			for (Map<String, Object> plan : m_plans)
				if (plan.get("user_id").equals(userId))
					rows.add(row("topic_name", plan.get("topic_name"), "date_planned", plan.get("date_planned")));
			return result("user_custom_plan_maths_list", rows);
		case "insert_users_custom_plan_maths": {
			String topicName = p.getOrDefault("topic_name", "");
			String date = p.getOrDefault("date_planned", "");
			if (topic(topicName) == null || date.isEmpty())
				return failed();
			m_plans.removeIf(plan -> plan.get("user_id").equals(userId) && plan.get("topic_name").equals(topicName));
			m_plans.add(row("user_id", userId, "topic_name", topicName, "date_planned", date));
			return ok();
		}
		case "fetch_news_feed_physics":
			for (int i = 0; i < m_news.size(); i++) {
				Object item = m_news.get(i);
				rows.add(row("id", i + 1, "title", str(item, "title"), "message", str(item, "message"),
						"date_posted", str(item, "date"), "image_flag", str(item, "image").isEmpty() ? 0 : 1,
						"link_flag", str(item, "link").isEmpty() ? 0 : 1, "image_address", str(item, "image"),
						"link", str(item, "link")));
			}
			return result("news_feed_physics", rows);
		case "insert_user_details_and_fetch_user_id":
			return userId(p, p.getOrDefault("userFbId", ""), p.getOrDefault("emailId", ""));
		case "insert_custom_user_details_and_fetch_user_id":
			// The e-mail form sends the e-mail address as user_name.
			return userId(p, "", p.getOrDefault("emailId", p.getOrDefault("user_name", "")));
		case "insert_user_posted_question_in_sever": {
			String question = p.getOrDefault("questionPosted", "").trim();
			if (question.isEmpty())
				return failed();
			m_forumQuestions.add(row("id", m_forumQuestions.size() + 1, "user_id", p.getOrDefault("userId", ""),
					"question", question, "subject", p.getOrDefault("subjectName", ""),
					"date", p.getOrDefault("datePostedOn", "")));
			return ok();
		}
		case "insert_user_posted_answer_in_sever": {
			int questionId = toInt(p.get("questionId"));
			String answer = p.getOrDefault("answerPosted", "").trim();
			if (questionId < 1 || questionId > m_forumQuestions.size() || answer.isEmpty())
				return failed();
			m_forumAnswers.add(row("question_id", questionId, "user_id", p.getOrDefault("userId", ""),
					"answer", answer, "date", p.getOrDefault("datePostedOn", "")));
			return ok();
		}
		case "fetch_user_posted_questions_in_sever":
			for (int i = m_forumQuestions.size() - 1; i >= 0; i--) {
				Map<String, Object> q = m_forumQuestions.get(i);
				int answers = 0;
				for (Map<String, Object> a : m_forumAnswers)
					if (a.get("question_id").equals(q.get("id")))
						answers++;
				Map<String, Object> user = user(toInt((String) q.get("user_id")));
				rows.add(row("question_posted_id", q.get("id"), "question_posted", q.get("question"),
						"question_posted_by_name", user == null ? "" : user.get("name"),
						"facebook_id", user == null ? "" : user.get("fb"), "question_posted_topic", "",
						"question_posted_date", q.get("date"), "anwers_posted", answers,
						"num_of_upvotes", 0, "num_of_downvotes", 0, "question_posted_subject", q.get("subject"),
						"question_image_flag", 0, "question_image_address", ""));
			}
			return result("posted_questions", rows);
		default:
			return null;
		}
	}

	private Map<String, Object> learnItems(String endpoint, String topicName) {
		String listKey = endpoint.equals("fetch_formulas_maths") ? "formulas"
				: endpoint.equals("fetch_tipsntricks_maths") ? "tips" : "videos";
		List<Map<String, Object>> rows = new ArrayList<>();
		int id = 0;
		for (Object topic : m_topics) {
			List<Object> items = list(topic, listKey);
			if (!str(topic, "name").equals(topicName)) {
				id += items.size();
				continue;
			}
			for (int i = 0; i < items.size(); i++) {
				Object item = items.get(i);
				String text = str(item, "text"), image = str(item, "image");
				id++;
				if (listKey.equals("formulas"))
					rows.add(row("id", id, "formula_id", i + 1, "topic", topicName, "formula_text", text,
							"formula_image_flag", image.isEmpty() ? 0 : 1, "formula_address", image));
				else if (listKey.equals("tips"))
					rows.add(row("id", id, "tiptric_id", i + 1, "topic", topicName, "tiptrick_text", text,
							"tiptrick_image_flag", image.isEmpty() ? 0 : 1, "tiptrick_address", image));
				else
					rows.add(row("id", id, "video_id", i + 1, "video_type_id", Math.max(1, num(item, "type")),
							"topic", topicName, "video_address", str(item, "address"), "video_text", text,
							"video_publisher", str(item, "publisher")));
			}
			break;
		}
		return result(listKey.equals("formulas") ? "formulas_maths"
				: listKey.equals("tips") ? "tiptrick_maths" : "videos_maths", rows);
	}

	private Map<String, Object> topicQuestions(String userId, String topicName, String questionId) {
		List<Map<String, Object>> rows = new ArrayList<>();
		Integer wanted = questionId == null || questionId.isEmpty() ? null : toInt(questionId);
		int id = 0;
		for (Object topic : m_topics) {
			List<Object> questions = list(topic, "questions");
			if (!str(topic, "name").equals(topicName)) {
				id += questions.size();
				continue;
			}
			for (int i = 0; i < questions.size(); i++) {
				if (wanted != null && wanted != i + 1)
					continue;
				Map<String, Object> row = row("id", id + i + 1, "question_id", i + 1, "topic", topicName,
						"level_of_question", Math.max(1, num(questions.get(i), "level")));
				questionFields(questions.get(i), row);
				Map<String, Object> stored = m_twAnswers.get(userId + "|" + topicName + "|" + (i + 1));
				row.putAll(stored != null ? stored : row("correctly_opted_flag", 0, "first_option_opted_flag", 0,
						"second_option_opted_flag", 0, "third_option_opted_flag", 0, "forth_option_opted_flag", 0,
						"num_of_times_opted", 0, "favorite", num(questions.get(i), "favorite"), "time_spend", 0));
				rows.add(row);
			}
			break;
		}
		return result("topic_wise_questions_maths", rows);
	}

	// A topic test lists question numbers of its topic; its questions are numbered 1.. in that order.
	private Map<String, Object> topicTestQuestions(String topicName, int paperNumber) {
		List<Map<String, Object>> rows = new ArrayList<>();
		int id = 0;
		for (Object topic : m_topics) {
			List<Object> tests = list(topic, "tests");
			for (int j = 0; j < tests.size(); j++) {
				List<Object> numbers = list(tests.get(j), "questions");
				if (!str(topic, "name").equals(topicName) || j + 1 != paperNumber) {
					id += numbers.size();
					continue;
				}
				List<Object> questions = list(topic, "questions");
				for (int k = 0; k < numbers.size(); k++) {
					int n = ((Number) numbers.get(k)).intValue();
					if (n < 1 || n > questions.size())
						continue;
					Map<String, Object> row = row("id", id + k + 1, "topic_test_id", paperNumber, "topic_name", topicName,
							"question_id", k + 1, "question_level", Math.max(1, num(questions.get(n - 1), "level")));
					questionFields(questions.get(n - 1), row);
					row.putAll(row("correctly_opted_flag", 0, "first_option_opted_flag", 0, "second_option_opted_flag", 0,
							"third_option_opted_flag", 0, "forth_option_opted_flag", 0, "favorite", 0, "time_spend", 0,
							"opted_flag", 0));
					rows.add(row);
				}
			}
		}
		return result("topic_tests_questions_maths", rows);
	}

	private Map<String, Object> fullPaperQuestions(String userId, int paperNumber) {
		List<Map<String, Object>> rows = new ArrayList<>();
		int id = 0;
		for (int i = 0; i < m_papers.size(); i++) {
			List<Object> questions = list(m_papers.get(i), "questions");
			if (i + 1 != paperNumber) {
				id += questions.size();
				continue;
			}
			for (int k = 0; k < questions.size(); k++) {
				Object q = questions.get(k);
				Map<String, Object> row = row("id", id + k + 1, "paper_number_id", paperNumber,
						"question_topic", str(q, "topic"), "question_id", k + 1, "question_level", Math.max(1, num(q, "level")));
				questionFields(q, row);
				Map<String, Object> stored = m_fpAnswers.get(userId + "|" + paperNumber + "|" + (k + 1));
				row.putAll(stored != null ? stored : row("correctly_opted_flag", 0, "first_option_opted_flag", 0,
						"second_option_opted_flag", 0, "third_option_opted_flag", 0, "forth_option_opted_flag", 0,
						"favorite", 0, "time_spend", 0, "opted_flag", 0));
				rows.add(row);
			}
		}
		return result("full_paper_questions_maths", rows);
	}

	// Question text, four options, answer flags (data "answer": [1,0,0,0]), image and type (2 = several answers).
	private static void questionFields(Object q, Map<String, Object> row) {
		List<Object> options = list(q, "options");
		List<Object> answer = list(q, "answer");
		String[] names = { "first", "second", "third", "forth" };
		int correct = 0;
		row.put("question", str(q, "question"));
		for (int i = 0; i < 4; i++) {
			int flag = i < answer.size() ? ((Number) answer.get(i)).intValue() : 0;
			correct += flag;
			row.put(names[i] + "_option", i < options.size() ? String.valueOf(options.get(i)) : "");
			row.put("answer_" + names[i] + "_opt_flag", flag);
		}
		String image = str(q, "image");
		row.put("image_flag", image.isEmpty() ? 0 : 1);
		row.put("image_address", image);
		row.put("type_of_question_id", correct > 1 ? 2 : 1);
	}

	// The same Facebook id or e-mail gives the stored id back; anyone else is a new user.
	private Map<String, Object> userId(Map<String, String> p, String fbId, String email) {
		if (fbId.isEmpty() && email.isEmpty())
			return failed();
		Map<String, Object> user = null;
		for (Map<String, Object> u : m_users)
			if ((!fbId.isEmpty() && fbId.equals(u.get("fb")))
					|| (!email.isEmpty() && email.equalsIgnoreCase((String) u.get("email"))))
				user = u;
		if (user == null) {
			String name = (p.getOrDefault("first_name", "") + " " + p.getOrDefault("last_name", "")).trim();
			user = row("id", m_users.size() + 1, "fb", fbId, "email", email,
					"name", name.isEmpty() ? p.getOrDefault("user_name", "") : name);
			m_users.add(user);
		} else {
			if (((String) user.get("fb")).isEmpty())
				user.put("fb", fbId);
			if (((String) user.get("email")).isEmpty())
				user.put("email", email);
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		rows.add(row("user_id", user.get("id")));
		return result("user_id_from_server", rows);
	}

	private Map<String, Object> user(int id) {
		return id >= 1 && id <= m_users.size() ? m_users.get(id - 1) : null;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> topic(String name) {
		for (Object topic : m_topics)
			if (str(topic, "name").equals(name))
				return (Map<String, Object>) topic;
		return null;
	}

	// success 1 with the list under key, or success 0 when the list is empty.
	private static Map<String, Object> result(String key, List<?> rows) {
		if (rows.isEmpty())
			return failed();
		Map<String, Object> answer = ok();
		answer.put(key, rows);
		return answer;
	}

	private static Map<String, Object> ok() {
		return row("success", 1);
	}

	private static Map<String, Object> failed() {
		return row("success", 0, "message", "nothing found");
	}

	private static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return row;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object map, String key) {
		Object value = ((Map<String, Object>) map).get(key);
		return value instanceof List ? (List<Object>) value : new ArrayList<>();
	}

	@SuppressWarnings("unchecked")
	private static String str(Object map, String key) {
		Object value = ((Map<String, Object>) map).get(key);
		return value == null ? "" : String.valueOf(value);
	}

	@SuppressWarnings("unchecked")
	private static int num(Object map, String key) {
		Object value = ((Map<String, Object>) map).get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	private static int toInt(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// Form fields; a repeated field keeps its last value. Values are UTF-8 when valid, else ISO-8859-1.
	private static Map<String, String> formParams(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		Map<String, String> params = new HashMap<>();
		for (String pair : body.toString(StandardCharsets.ISO_8859_1).split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return params;
	}

	private static String decode(String s) {
		byte[] bytes = URLDecoder.decode(s, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1);
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	private static String toJson(Object value) {
		StringBuilder sb = new StringBuilder();
		writeJson(value, sb);
		return sb.toString();
	}

	private static void writeJson(Object value, StringBuilder sb) {
		if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				writeJson(String.valueOf(e.getKey()), sb);
				sb.append(':');
				writeJson(e.getValue(), sb);
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<?>) value).size(); i++) {
				if (i > 0)
					sb.append(',');
				writeJson(((List<?>) value).get(i), sb);
			}
			sb.append(']');
		} else if (value instanceof String) {
			sb.append('"');
			for (char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20 || c > 0x7e)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		} else {
			sb.append(value);
		}
	}

	// Reads the data file: objects, arrays, strings, numbers, true, false, null.
	private static class JsonReader {
		private final String m_text;
		private int m_pos;

		JsonReader(String text) {
			m_text = text;
		}

		Object value() {
			skipSpace();
			char c = m_text.charAt(m_pos);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				m_pos++;
				skipSpace();
				if (m_text.charAt(m_pos) == '}') {
					m_pos++;
					return map;
				}
				while (true) {
					skipSpace();
					String key = string();
					skipSpace();
					expect(':');
					map.put(key, value());
					skipSpace();
					if (m_text.charAt(m_pos++) == '}')
						return map;
				}
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				m_pos++;
				skipSpace();
				if (m_text.charAt(m_pos) == ']') {
					m_pos++;
					return list;
				}
				while (true) {
					list.add(value());
					skipSpace();
					if (m_text.charAt(m_pos++) == ']')
						return list;
				}
			}
			if (c == '"')
				return string();
			int start = m_pos;
			while (m_pos < m_text.length() && "{}[],: \t\r\n".indexOf(m_text.charAt(m_pos)) < 0)
				m_pos++;
			String word = m_text.substring(start, m_pos);
			if (word.equals("true") || word.equals("false"))
				return Boolean.valueOf(word);
			if (word.equals("null"))
				return null;
			return word.contains(".") || word.contains("e") || word.contains("E") ? (Object) Double.valueOf(word)
					: (Object) Long.valueOf(word);
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			char c;
			while ((c = m_text.charAt(m_pos++)) != '"') {
				if (c == '\\') {
					c = m_text.charAt(m_pos++);
					if (c == 'u') {
						sb.append((char) Integer.parseInt(m_text.substring(m_pos, m_pos + 4), 16));
						m_pos += 4;
					} else
						sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
				} else
					sb.append(c);
			}
			return sb.toString();
		}

		private void expect(char c) {
			if (m_text.charAt(m_pos++) != c)
				throw new IllegalArgumentException("JSON: expected " + c + " at " + (m_pos - 1));
		}

		private void skipSpace() {
			while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
				m_pos++;
		}
	}
}
