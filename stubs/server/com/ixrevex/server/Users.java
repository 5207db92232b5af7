package com.ixrevex.server;

import static com.ixrevex.server.AppServer.m;
import static com.ixrevex.server.AppServer.page;
import static com.ixrevex.server.AppServer.st;

import com.ixrevex.server.Catalog.Book;
import com.ixrevex.server.Catalog.Chapter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Part of the replacement of the app's server for this build (test scope, not shipped): the user
 * side, all in memory. Accounts (guest, password, phone with a captcha, QQ/Weibo/WeChat), both
 * balances, bookings, comments and likes, feedback and its unread notes, welfare rewards, flowers,
 * support, the cloud shelf, pay orders; user.aspx, uploadlogo.aspx, az.aspx and logdb.aspx.
 */
final class Users {

	/** logdb.aspx: the periods of the order history; getbooking's dbn is the index. */
	static final List<String> PERIODS = Arrays.asList("最近订阅", "2个月之前");
	/** Welfare rewards (givesharemoney sc): sc, welfare coins, name. */
	static final Object[][] REWARDS = { { 10, 100, "首次登录奖励" }, { 11, 100, "首次充值奖励" },
			{ 5, 50, "连续签到七天奖励" }, { 3, 5, "每日分享奖励" } };
	/** Coins per yuan of a paid order; an order of 365 yuan buys a year's plan instead. */
	static final int COINS = 100;

	static final class Account {
		int id, from, money, give, notes;
		String name, nick, phone = "", pass = "", logo = "", open = "", expire = "", cloud = "";
		boolean loginReward, payReward, paid;
		String sevenDayReward = "", shareReward = "";
		final Set<String> days = new TreeSet<String>();
		final Set<Integer> chapters = new HashSet<Integer>(), books = new HashSet<Integer>(), flowers = new HashSet<Integer>();
		final List<Map<String, Object>> payLog = new ArrayList<Map<String, Object>>(), spendLog = new ArrayList<Map<String, Object>>();

		boolean yearly() {
			return expire.compareTo(AppServer.today()) >= 0;
		}

		/** Days in a row the account signed in (givesharemoney sc 1), up to today (or yesterday). */
		int signDays() {
			LocalDate d = LocalDate.now();
			if (!days.contains(d.toString()))
				d = d.minusDays(1);
			int n = 0;
			for (; days.contains(d.toString()); d = d.minusDays(1))
				n++;
			return n;
		}
	}

	static final class Comment {
		int id, bid, aid, uid, status;
		String title, content, date;
		final Set<Integer> likes = new HashSet<Integer>();
	}

	private static final class Feedback {
		int id, uid;
		String detail, date, answer = "", answerDate = "";
	}

	private final AppServer s;
	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Feedback> feedbacks = new ArrayList<Feedback>();
	private final Map<Integer, int[]> orders = new HashMap<Integer, int[]>(); // no -> {uid, rmb, pc, paid}
	private final Map<String, String[]> captchas = new HashMap<String, String[]>(); // phone -> {code, made at}
	private final Map<String, Integer> installs = new HashMap<String, Integer>(); // mc -> launches
	final Map<String, Integer> searches = new HashMap<String, Integer>();
	private final Map<Integer, Integer> flowers = new HashMap<Integer, Integer>(); // chapter -> flowers
	private final Random random = new Random();
	private final String merchantKey = AppServer.md5("ixrevex" + System.nanoTime());

	Users(AppServer server) {
		s = server;
	}

	Account account(int id) {
		return accounts.get(id);
	}

	/** The reply to a request that needs a known user: 2 (log in) for u=0, else 8 (unknown user). */
	Object noUser(AppServer.Req r) {
		return r.i("u") == 0 ? st(2, "", 0) : st(8, "", 0);
	}

	private Account byPhone(String phone) {
		for (Account a : accounts.values())
			if (a.phone.equals(phone))
				return a;
		return null;
	}

	private Account create(int from) {
		Account a = new Account();
		a.id = accounts.size() + 1;
		a.from = from;
		a.name = a.nick = "sc" + (50000000 + a.id);
		accounts.put(a.id, a);
		return a;
	}

	/** AppUserInfo. */
	private Map<String, Object> info(Account a) {
		return m("uId", a.id, "uName", a.name, "niceName", a.nick, "uPhone", a.phone, "uFrom", a.from, "LogoUrl", a.logo,
				"TotalMoney", a.money, "TotalGiveMoney", a.give, "ExpireDate", a.yearly() ? a.expire : "");
	}

	Object act(String act, AppServer.Req r) {
		String phone = r.s(act.equals("reguser") || act.equals("getpass") ? "uphone" : "uname");
		switch (act) {
		case "createnew":
			return st(200, "", create(10).id);
		case "reguser":
			if (!phone.matches("1\\d{10}"))
				return st(17, "", 0);
			if (r.s("upass").length() < 6)
				return st(24, "", 0);
			if (byPhone(phone) != null)
				return st(9, "", 0);
			Account reg = create(1);
			reg.phone = reg.name = phone;
			reg.nick = phone.substring(0, 3) + "****" + phone.substring(7);
			reg.pass = AppServer.md5(r.s("upass"));
			return st(200, "", reg.id);
		case "loginbypass":
			Account named = byPhone(phone);
			for (Account a : accounts.values())
				if (named == null && a.name.equals(phone))
					named = a;
			if (named == null)
				return st(8, "", 0);
			return !named.pass.isEmpty() && named.pass.equals(r.s("upass")) ? info(named) : st(7, "", 0);
		case "loginnew":
		case "bindmobile":
			return phone(act.equals("loginnew"), phone, r);
		case "getpass":
			Account forgot = byPhone(phone);
			if (forgot == null)
				return st(8, "", 0);
			if (r.s("upass").isEmpty() && r.s("chkcode").isEmpty())
				return sendCaptcha(phone);
			int wrong = checkCaptcha(phone, r.s("chkcode"));
			if (wrong > 0)
				return st(wrong, "", 0);
			if (r.s("upass").length() < 6)
				return st(24, "", 0);
			forgot.pass = AppServer.md5(r.s("upass"));
			return st(200, "", forgot.id);
		case "loginqq":
		case "loginwb":
		case "loginwx":
			if (r.s("ccode").isEmpty())
				return st(1, "授权信息不全", 0);
			String open = act + ":" + r.s("ccode");
			for (Account a : accounts.values())
				if (a.open.equals(open))
					return info(a);
			Account social = create(act.equals("loginqq") ? 2 : act.equals("loginwb") ? 3 : 4);
			social.open = open;
			social.nick = r.s("uname").isEmpty() ? social.nick : r.s("uname");
			social.logo = r.s("hurl");
			return info(social);
		case "feedback":
			Account writer = account(r.i("u"));
			if (writer == null)
				return st(8, "", 0);
			if (r.s("detail").isEmpty())
				return st(34, "反馈内容为空", 0);
			if (!canFeedBack(writer.id))
				return st(33, "", 0);
			Feedback f = new Feedback();
			f.id = feedbacks.size() + 1;
			f.uid = writer.id;
			f.detail = r.s("detail");
			f.date = AppServer.now();
			feedbacks.add(f);
			return st(200, "", f.id);
		}
		Account a = account(r.i("u"));
		if (a == null)
			return noUser(r);
		switch (act) {
		case "userinfo":
			return info(a);
		case "chgpass":
			if (a.pass.isEmpty() || !a.pass.equals(r.s("oldp")))
				return st(7, "", 0);
			a.pass = r.s("newp");
			return st(200, "", a.id);
		case "updatenicename":
			if (r.s("n").isEmpty())
				return st(23, "", 0);
			for (Account other : accounts.values())
				if (other != a && other.nick.equals(r.s("n")))
					return st(9, "该昵称已存在", 0);
			a.nick = r.s("n");
			return st(200, "", a.id);
		case "feedbacklist":
			List<Object> list = new ArrayList<Object>();
			for (Feedback f : feedbacks)
				if (f.uid == a.id)
					list.add(0, m("Id", f.id, "Status", f.answer.isEmpty() ? 0 : 1, "Detail", f.detail, "CreateDate", f.date,
							"Confirm", f.answer.isEmpty() ? null : f.answer, "ConfirmDate", f.answerDate)); // no answer: no Confirm key
			if (list.isEmpty())
				return st(101, "", 0);
			int size = Math.max(r.i("pagesize"), 1);
			return m("totalPage", (list.size() + size - 1) / size, "currentPage", r.i("page"), "pageSize", size,
					"totalCount", list.size(), "canFeedBack", canFeedBack(a.id) ? 1 : 0, "FeedBackList", page(list, r.i("page"), size));
		case "getnote":
			return m("Cmd", a.notes);
		case "clearnote":
			if (r.i("c") == 1)
				a.notes = 0;
			return st(200, "", 0);
		case "newcomment":
			Book book = s.catalog.book(r.i("bid"));
			Comment parent = null;
			for (Comment c : comments)
				if (c.id == r.i("aid"))
					parent = c;
			if (book == null || r.s("comments").isEmpty() || r.i("aid") > 0 && (parent == null || parent.bid != book.id))
				return st(34, "参数错误", 0);
			Comment c = new Comment();
			c.id = comments.size() + 1;
			c.bid = book.id;
			c.aid = r.i("aid");
			c.uid = a.id;
			c.status = r.i("s");
			c.title = r.s("t");
			c.content = r.s("comments");
			c.date = AppServer.now().substring(0, 16);
			comments.add(c);
			s.books.commented(c);
			return st(200, "", c.id);
		case "commentlist":
			return comments(r.i("bid"), -1, a.id, r.i("page"), r.i("pagesize"));
		case "prise":
			for (Comment liked : comments)
				if (liked.id == r.i("a"))
					return liked.likes.add(a.id) ? st(200, "", liked.likes.size()) : st(20, "", liked.likes.size());
			return st(34, "评论不存在", 0);
		case "getflower":
			return st(200, "", a.flowers.size());
		case "sendflower":
			Chapter ch = s.catalog.chapterById.get(r.i("cid"));
			if (ch == null || ch.book.id != r.i("bid"))
				return st(11, "", 0);
			if (!a.flowers.add(ch.id))
				return st(20, "", flowers(ch.id));
			flowers.put(ch.id, flowers(ch.id) + 1);
			ch.book.flowers++;
			return st(200, "", flowers(ch.id));
		case "sendsupport":
			Book supported = s.catalog.book(r.i("bid"));
			if (supported == null || r.i("m") <= 0)
				return st(34, "参数错误", 0);
			if (a.money < r.i("m"))
				return st(6, "", 0);
			a.money -= r.i("m");
			supported.support += r.i("m");
			a.spendLog.add(0, spend(0, "捧场《" + supported.name + "》", 0, "", r.i("m"), 0));
			return st(200, "", a.money);
		case "cloundfav":
			if (r.s("favinfo").isEmpty()) {
				List<Object> rows = new ArrayList<Object>();
				for (String id : a.cloud.split(","))
					if (!id.isEmpty())
						rows.add(s.books.shelf(s.catalog.book(Integer.parseInt(id))));
				return m("rows", rows);
			}
			StringBuilder kept = new StringBuilder();
			for (String id : r.s("favinfo").split(","))
				if (id.trim().matches("\\d+") && s.catalog.book(Integer.parseInt(id.trim())) != null)
					kept.append(kept.length() > 0 ? "," : "").append(id.trim());
			a.cloud = kept.toString();
			return st(200, "", a.cloud.isEmpty() ? 0 : a.cloud.split(",").length);
		case "getwelfareinfo":
			return m("GiveLogin", reward(a, 10), "GiveFirstCZ", reward(a, 11), "GiveSevenDay", reward(a, 5),
					"GiveDayShare", reward(a, 3), "SignDayTotal", a.signDays());
		case "givesharemoney":
			return claim(a, r.i("sc"));
		case "paystart":
			if (r.i("pc") != 1 && r.i("pc") != 4)
				return st(18, "", 0);
			if (r.i("rmb") <= 0)
				return st(34, "参数错误", 0);
			int no = 1001 + orders.size();
			orders.put(no, new int[] { a.id, r.i("rmb"), r.i("pc"), 0 });
			return st(200, r.i("pc") == 4 ? merchantKey : "partner=\"ixrevex\"&out_trade_no=\"sc" + no
					+ "\"&subject=\"书橱币\"&total_fee=\"" + r.i("rmb") + "\"", no);
		case "getcz":
		case "getbooking":
			List<Map<String, Object>> rows = act.equals("getcz") ? a.payLog : new ArrayList<Map<String, Object>>();
			String since = LocalDate.now().minusMonths(2).toString();
			if (act.equals("getbooking"))
				for (Map<String, Object> row : a.spendLog)
					if ((((String) row.get("CreateDate")).compareTo(since) >= 0) == (r.i("dbn") == 0))
						rows.add(row);
			return rows.isEmpty() ? st(101, "", 0) : m("rows", page(rows, r.i("page"), Math.max(r.i("pagesize"), 1)));
		}
		return st(34, "参数错误", 0);
	}

	/** loginnew / bindmobile: without ccode a captcha goes to the phone; with it, log in or bind. */
	private Object phone(boolean login, String phone, AppServer.Req r) {
		if (!phone.matches("1\\d{10}"))
			return st(17, "", 0);
		Account current = account(r.i("u"));
		Account owner = byPhone(phone);
		if (!login) {
			if (current == null)
				return noUser(r);
			if (!current.phone.isEmpty())
				return st(16, "", 0);
			if (owner != null)
				return st(27, "", 0);
		}
		if (r.s("ccode").isEmpty())
			return sendCaptcha(phone);
		int wrong = checkCaptcha(phone, r.s("ccode"));
		if (wrong > 0)
			return st(wrong, "", 0);
		if (!login) {
			current.phone = phone;
			return st(200, "", current.id);
		}
		// b=0: the reader's own account has no phone yet, so an unknown phone is bound to it.
		if (owner == null && current != null && current.phone.isEmpty() && r.i("b") == 0)
			owner = current;
		if (owner == null)
			owner = create(1);
		owner.phone = phone;
		return info(owner);
	}

	private Object sendCaptcha(String phone) {
		captchas.put(phone, new String[] { String.format("%05d", random.nextInt(100000)), String.valueOf(System.currentTimeMillis()) });
		return st(200, "", 0);
	}

	/** 0 when right (and used up), 14 when wrong, 15 when older than ten minutes. */
	private int checkCaptcha(String phone, String code) {
		String[] made = captchas.get(phone);
		if (made == null || !made[0].equals(code))
			return 14;
		captchas.remove(phone);
		return System.currentTimeMillis() - Long.parseLong(made[1]) > 600000 ? 15 : 0;
	}

	String captcha(String phone) {
		String[] made = captchas.get(phone);
		return made == null ? null : made[0];
	}

	/** A reader may write while fewer than three of their notes wait for an answer. */
	private boolean canFeedBack(int uid) {
		int open = 0;
		for (Feedback f : feedbacks)
			open += f.uid == uid && f.answer.isEmpty() ? 1 : 0;
		return open < 3;
	}

	void answer(int id, String text) {
		Feedback f = feedbacks.get(id - 1);
		f.answer = text;
		f.answerDate = AppServer.now();
		accounts.get(f.uid).notes++;
	}

	int flowers(int cid) {
		Integer n = flowers.get(cid);
		return n == null ? 0 : n;
	}

	/** AppComment: comments of a book (aid 0) or replies to comment aid; uid >= 0 takes a reader's own instead. */
	Object comments(int bid, int aid, int uid, int p, int size) {
		List<Object> list = new ArrayList<Object>();
		for (Comment c : comments) {
			if (uid > 0 ? c.uid != uid || bid > 0 && c.bid != bid : c.bid != bid || c.aid != aid)
				continue;
			int replies = 0;
			for (Comment r : comments)
				replies += r.aid == c.id ? 1 : 0;
			Account a = accounts.get(c.uid);
			list.add(0, m("id", c.id, "bookId", c.bid, "title", c.title, "author", a.nick, "logoUrl", a.logo,
					"status", c.status, "date", c.date, "AgreeTotal", c.likes.size(), "bookName", s.catalog.book(c.bid).name,
					"content", c.content, "CommentTotal", replies));
		}
		if (list.isEmpty())
			return st(101, "", 0);
		size = Math.max(size, 1);
		return m("bookId", bid, "totalPage", (list.size() + size - 1) / size, "currentPage", p, "pageSize", size,
				"totalCount", list.size(), "commentList", page(list, p, size));
	}

	/** Takes price from the welfare coins first, then the book coins, logging each part; false if short. */
	boolean pay(Account a, int price, Book book, Chapter ch) {
		if (a.money + a.give < price)
			return false;
		int give = Math.min(a.give, price);
		a.give -= give;
		a.money -= price - give;
		String name = ch == null ? "" : ch.t;
		int cid = ch == null ? 0 : ch.id;
		if (give > 0)
			a.spendLog.add(0, spend(book.id, book.name, cid, name, give, 1));
		if (price > give)
			a.spendLog.add(0, spend(book.id, book.name, cid, name, price - give, 0));
		return true;
	}

	/** AppExchangeLog. */
	private static Map<String, Object> spend(int bid, String book, int cid, String chapter, int money, int moneyClass) {
		return m("CreateDate", AppServer.now(), "BookId", bid, "BookName", book, "ChapterId", cid, "ChapterName", chapter,
				"BookMoney", money, "MoneyClass", moneyClass);
	}

	/** AppPaymentLog: payId is the channel (1 Alipay, 4 WeChat) or 100 + sc for a welfare reward. */
	private static Map<String, Object> paid(int payId, String payClass, int money, int give, String comment, int used) {
		return m("payId", payId, "payClass", payClass, "BookMoney", money, "BookMoneyGive", give, "PayDate", AppServer.now(),
				"Comment", comment, "PayUsedClass", used);
	}

	boolean settle(int no) {
		int[] order = orders.get(no);
		if (order == null || order[3] == 1)
			return false;
		order[3] = 1;
		Account a = accounts.get(order[0]);
		a.paid = true;
		String channel = order[2] == 1 ? "支付宝" : "微信支付";
		if (order[1] == 365) {
			LocalDate from = a.yearly() ? LocalDate.parse(a.expire) : LocalDate.now();
			a.expire = from.plusYears(1).toString();
			a.payLog.add(0, paid(order[2], channel, 0, 0, "包年服务至" + a.expire, 1));
		} else {
			a.money += order[1] * COINS;
			a.payLog.add(0, paid(order[2], channel, order[1] * COINS, 0, "", 0));
		}
		return true;
	}

	/** AppWelfareInfo flag of reward sc: 0 claimed, 1 claimable, 2 not yet (bind a phone / top up / sign in). */
	private int reward(Account a, int sc) {
		switch (sc) {
		case 10:
			return a.loginReward ? 0 : a.from == 10 && a.phone.isEmpty() ? 2 : 1;
		case 11:
			return a.payReward ? 0 : a.paid ? 1 : 2;
		case 5:
			int days = a.signDays();
			return days >= 7 && a.sevenDayReward.equals(LocalDate.now().minusDays(days - 1).toString()) ? 0 : days >= 7 ? 1 : 2;
		default:
			return a.shareReward.equals(AppServer.today()) ? 0 : 1;
		}
	}

	/** givesharemoney: sc 1 signs today in (30 when already signed, objCode = days in a row), else a reward. */
	private Object claim(Account a, int sc) {
		if (sc == 1)
			return a.days.add(AppServer.today()) ? st(200, "", a.signDays()) : st(30, "", a.signDays());
		for (Object[] rule : REWARDS) {
			if ((Integer) rule[0] != sc)
				continue;
			int flag = reward(a, sc);
			if (flag != 1)
				return st(flag == 0 ? 30 : 31, flag == 0 ? "该福利已领取" : "尚未满足领取条件", 0);
			if (sc == 10)
				a.loginReward = true;
			else if (sc == 11)
				a.payReward = true;
			else if (sc == 5)
				a.sevenDayReward = LocalDate.now().minusDays(a.signDays() - 1).toString();
			else
				a.shareReward = AppServer.today();
			a.give += (Integer) rule[1];
			a.payLog.add(0, paid(100 + sc, (String) rule[2], (Integer) rule[1], (Integer) rule[1], "", 0));
			return st(200, "", (Integer) rule[1]);
		}
		return st(34, "参数错误", 0);
	}

	/** The welfare rewards a reader got, newest first (for the record page). */
	List<Map<String, Object>> rewards(int uid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Account a = accounts.get(uid);
		if (a != null)
			for (Map<String, Object> row : a.payLog)
				if ((Integer) row.get("payId") >= 100)
					list.add(row);
		return list;
	}

	/** getk: the words searched most, then the names of the channel's most read books. */
	List<Object> hotWords(List<Book> books) {
		List<String> words = new ArrayList<String>(searches.keySet());
		Collections.sort(words, (x, y) -> searches.get(y) - searches.get(x));
		for (Book b : books)
			if (!words.contains(b.name))
				words.add(b.name);
		List<Object> rows = new ArrayList<Object>();
		for (String w : Books.limit(words, 8))
			rows.add(m("Value", w));
		return rows;
	}

	Object uploadLogo(AppServer.Req r) {
		Account a = account(r.i("u"));
		if (a == null)
			return noUser(r);
		if (r.file == null || r.file.length == 0)
			return st(34, "没有图片", 0);
		s.storeLogo(a.id, r.file);
		a.logo = s.url() + "upload/user/" + a.id + ".jpg";
		return m("errStatus", 200, "headerUrl", a.logo);
	}

	Integer launches(String mcode) {
		return installs.get(mcode);
	}

	/** az.aspx: inst records an install code, logi a launch of a known one (10 for an unknown code). */
	Object install(String act, AppServer.Req r) {
		if (r.s("mc").isEmpty())
			return st(10, "", 0);
		if (act.equals("inst")) {
			installs.putIfAbsent(r.s("mc"), 0);
			return st(200, "", installs.size());
		}
		if (act.equals("logi")) {
			Integer launches = installs.get(r.s("mc"));
			if (launches == null)
				return st(10, "", 0);
			installs.put(r.s("mc"), launches + 1);
			return st(200, "", launches + 1);
		}
		return st(34, "参数错误", 0);
	}
}
