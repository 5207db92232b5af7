package com.ixrevex.server;

import static com.ixrevex.server.AppServer.m;
import static com.ixrevex.server.AppServer.page;
import static com.ixrevex.server.AppServer.st;

import com.ixrevex.server.Catalog.Book;
import com.ixrevex.server.Catalog.Chapter;
import com.ixrevex.server.Users.Account;
import com.ixrevex.server.Users.Comment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement of the app's server for this build (test scope, not shipped): the book
 * side, answered in the keys the app's entities read. booklist, bookclass, bookrankinfo, bookcmt,
 * book, bookchapter (chapters, bookings, comments), indexad and bookupdate.
 */
final class Books {

	private static final List<String> NAMES = Arrays.asList("booklist", "bookclass", "bookrankinfo", "bookcmt", "book",
			"bookchapter", "indexad", "bookupdate");
	private static final String[] SECTIONS = { "", "编辑推荐", "热门推荐", "潜力新书", "新书上架", "火爆新书" };

	private final AppServer s;
	private final Catalog c;

	Books(AppServer server) {
		s = server;
		c = server.catalog;
	}

	Object act(String name, String act, AppServer.Req r) {
		switch (name + "/" + act) {
		case "booklist/get":
			if (!r.s("skey").isEmpty())
				s.users.searches.merge(r.s("skey"), 1, Integer::sum);
			return m("rows", details(page(c.find(r.i("bc"), r.i("sc"), r.s("skey"), r.i("wc"), r.i("pc")), r.i("p"), AppServer.PAGE)));
		case "bookclass/get":
			List<Object> rows = new ArrayList<Object>();
			for (Catalog.Cls k : c.classes) {
				int total = 0;
				for (Book b : c.books)
					total += b.cls == k.id || c.cls(b.cls).parent == k.id ? 1 : 0;
				rows.add(m("BId", k.id, "Name", k.name, "ClassId", k.id, "SexClass", k.sex, "BookTotal", total, "ParentId", k.parent));
			}
			return m("rows", rows);
		case "bookrankinfo/get":
			Map<String, Object> info = m();
			String[] names = { "SearchMan", "HotMan", "OverMan", "SearchGirl", "HotGirl", "OverGirl" };
			for (int i = 0; i < 6; i++) {
				List<Book> rank = c.rank(i + 1);
				info.put(names[i], rank.isEmpty() ? "" : "《" + rank.get(0).name + "》");
				info.put(names[i] + "LastDate", AppServer.today());
			}
			return info;
		case "bookrankinfo/getbook":
			List<Book> rank = r.i("sc") >= 1 && r.i("sc") <= 6 ? c.rank(r.i("sc")) : new ArrayList<Book>();
			return m("rows", details(page(rank, r.i("pg"), AppServer.PAGE)));
		case "bookcmt/get":
			return store(r.i("bs"), r.i("bn"));
		case "bookcmt/getcmtimgand":
			return m("rows", imgs(limit(c.section(r.i("bs"), r.i("ss"), 1), r.i("total"))));
		case "bookcmt/freelist":
			List<Book> free = c.channel(Catalog.channelOf(r.i("sex")));
			free.removeIf(b -> !b.limitedFree());
			return m("rows", details(limit(Catalog.sorted(free, Catalog.BY_CLICK), r.i("total"))));
		case "bookcmt/geti":
			return m("rows", imgs(limit(Catalog.sorted(c.channel(Catalog.channelOf(r.i("sex"))), Catalog.BY_CLICK), 6)));
		case "bookcmt/getf":
			List<Object> fav = new ArrayList<Object>();
			for (Book b : limit(c.channel(Catalog.channelOf(r.i("sex"))), 3))
				fav.add(shelf(b));
			return m("rows", fav);
		case "bookcmt/getk":
			return m("rows", s.users.hotWords(Catalog.sorted(c.channel(Catalog.channelOf(r.i("sex"))), Catalog.BY_CLICK)));
		case "bookcmt/getcmtbookstore":
			// one book of the day per channel
			List<Book> today = new ArrayList<Book>();
			for (int channel = 1; channel <= 4; channel++) {
				List<Book> list = c.channel(channel);
				today.add(list.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % list.size()));
			}
			List<Object> cmt = imgs(today);
			for (int i = 0; i < 4; i++)
				((Map<String, Object>) cmt.get(i)).put("BigClass", i + 1);
			return m("rows", cmt);
		case "bookcmt/getcmtsharelist":
			return m("rows", imgs(Catalog.sorted(c.channel(r.i("bs")), Catalog.BY_CLICK)));
		case "book/detail":
			return detail(r.i("bid"));
		case "bookchapter/chapterlist":
			return chapters(r);
		case "bookchapter/chapterdetail":
			return chapter(r);
		case "bookchapter/bookingchapter":
			return booking(r);
		case "bookchapter/batchbooking":
			return batch(r);
		case "bookchapter/commentlist":
			return s.users.comments(r.i("bid"), r.i("aid"), 0, r.i("page"), r.i("pagesize"));
		case "bookchapter/getzantotal":
			return st(200, "", s.users.flowers(r.i("cid")));
		case "indexad/":
			return ads(r.i("ac"));
		case "bookupdate/":
			List<Object> data = new ArrayList<Object>();
			for (String id : r.s("b").split(",")) {
				Book b = id.trim().matches("\\d+") ? c.book(Integer.parseInt(id.trim())) : null;
				if (b != null)
					data.add(m("bId", b.id, "statusOver", b.status, "LastChapterId", b.last().id));
			}
			return m("data", data);
		}
		return NAMES.contains(name) ? st(34, "参数错误", 0) : null;
	}

	static <T> List<T> limit(List<T> list, int total) {
		return total > 0 && total < list.size() ? new ArrayList<T>(list.subList(0, total)) : list;
	}

	/** AppBookDetail rows. */
	private List<Object> details(List<Book> list) {
		List<Object> rows = new ArrayList<Object>();
		for (Book b : list)
			rows.add(m("BId", b.id, "Name", b.name, "CoverSml", s.coverUrl(b, false), "CoverBig", s.coverUrl(b, true),
					"BClass", b.cls, "Author", b.author, "Introduction", b.intro, "Click", b.click,
					"FreeChapter", b.freeChapters(), "TotalChapter", b.chapters.size(), "Words", b.words));
		return rows;
	}

	/** AppCommendImg (also HotImg) rows. */
	private List<Object> imgs(List<Book> list) {
		List<Object> rows = new ArrayList<Object>();
		for (Book b : list)
			rows.add(m("BId", b.id, "BigClass", b.channel, "Name", b.name, "Cover", s.coverUrl(b, false),
					"Description", b.intro, "Author", b.author));
		return rows;
	}

	/** HotImgFav: a book for the shelf, with the chapter to open first. */
	Map<String, Object> shelf(Book b) {
		return m("BId", b.id, "Name", b.name, "Author", b.author, "Cover", s.coverUrl(b, false), "FirstChapterId", b.first().id);
	}

	/** bookcmt act=get: the five panels of channel bs in batch bn, and the batches there are. */
	private Object store(int channel, int batch) {
		List<Book> books = c.channel(channel);
		int batches = Math.max(1, Math.min(3, books.size()));
		if (batch < 1 || batch > batches)
			batch = 1;
		List<Object> data = new ArrayList<Object>();
		for (int section = 1; section <= 5; section++) {
			List<Book> list = c.section(channel, section, batch);
			List<Object> text = new ArrayList<Object>();
			if (section == 3 || section == 4)
				for (Book b : list.subList(Math.min(3, list.size()), Math.min(6, list.size())))
					text.add(m("BId", b.id, "ClsName", c.cls(b.cls).name, "Title", b.name, "Author", b.author, "Remark", b.intro));
			data.add(m("smlClass", section, "className", SECTIONS[section], "imgCommend", imgs(limit(list, 3)), "textCommend", text));
		}
		List<Object> batchList = new ArrayList<Object>();
		for (int i = 1; i <= batches; i++)
			batchList.add(m("BId", i, "BRate", 100 / batches));
		return m("batchList", batchList, "data", data);
	}

	/** indexad.aspx: ac 1 the shelf's text banner (cId = book), 10 to 13 a store channel's slides. */
	private Object ads(int ac) {
		List<Book> list = ac == 1 ? c.books : ac >= 10 && ac <= 13 ? c.channel(ac - 9) : new ArrayList<Book>();
		List<Object> ads = new ArrayList<Object>();
		for (Book b : limit(Catalog.sorted(list, Catalog.BY_CLICK), 5))
			ads.add(m("cId", b.id, "imgUrl", s.coverUrl(b, true), "cName", "好书推荐：《" + b.name + "》"));
		return m("adList", ads);
	}

	private Object detail(int bid) {
		Book b = c.book(bid);
		if (b == null)
			return st(101, "书籍不存在", 0);
		b.click++;
		List<Book> related = Catalog.sorted(c.channel(b.channel), Catalog.BY_CLICK);
		related.remove(b);
		int unit = 0;
		for (Chapter ch : b.chapters)
			unit = Math.max(unit, ch.vip);
		return m("BId", b.id, "Name", b.name, "CoverSmlUrl", s.coverUrl(b, false), "CoverBigUrl", s.coverUrl(b, true),
				"BClassName", c.cls(b.cls).name, "Author", b.author, "Description", b.intro,
				"CopyRightInfo", b.author + " 授权发布", "Introduction", b.intro, "Click", b.click,
				"FlowerTotal", b.flowers, "FreeChapter", b.freeChapters(), "TotalChapter", b.chapters.size(),
				"FirstCid", b.first().id, "FirstName", b.first().t, "LastCid", b.last().id, "LastName", b.last().t,
				"Words", b.words, "OnlineDate", b.date, "Status", b.status, "UnitPrice", unit, "BookPrice", b.price,
				"RelateBooks", details(limit(related, 6)));
	}

	private Object chapters(AppServer.Req r) {
		Book b = c.book(r.i("bid"));
		if (b == null)
			return st(101, "书籍不存在", 0);
		List<Chapter> list = new ArrayList<Chapter>(b.chapters);
		if (r.i("rank") == 1)
			java.util.Collections.reverse(list);
		int size = r.i("pagesize") > 0 ? r.i("pagesize") : 50;
		List<Object> items = new ArrayList<Object>();
		for (Chapter ch : page(list, r.i("page"), size))
			items.add(m("CId", ch.id, "CName", ch.t, "Vip", ch.vip > 0 ? 1 : 0));
		int pages = (list.size() + size - 1) / size;
		return m("IsLastPage", Math.max(r.i("page"), 1) >= pages, "PageCount", pages, "BId", b.id, "ChapterList", items);
	}

	private Chapter chapterOf(AppServer.Req r) {
		Chapter ch = c.chapterById.get(r.i("cid"));
		return ch != null && ch.book.id == r.i("bid") ? ch : null;
	}

	/** Free and limited-free text to anyone; VIP text to a reader who booked it or holds a yearly plan. */
	private static boolean readable(Chapter ch, Account a) {
		return !ch.paid() || a != null && (a.chapters.contains(ch.id) || a.books.contains(ch.book.id) || a.yearly());
	}

	/** AppChapterDetail. */
	private Map<String, Object> text(Chapter ch) {
		List<Chapter> list = ch.book.chapters;
		int i = list.indexOf(ch);
		return m("Id", ch.id, "BId", ch.book.id, "Title", ch.t, "Content", ch.x,
				"PreChapterId", i == 0 ? 0 : list.get(i - 1).id, "NextChapterId", i == list.size() - 1 ? 0 : list.get(i + 1).id,
				"Vip", ch.vip > 0 ? 1 : 0, "NoBooking", ch.lf);
	}

	/** AppBookingInfo: what buying costs (the chapter, or the whole book when cw is 1). */
	private Map<String, Object> quote(Account a, Chapter first, int price, int words) {
		return m("UId", a.id, "BId", first.book.id, "CId", first.id, "Title", first.t, "Price", price, "Words", words,
				"MoneyAvailable", a.money, "MoneyGiveAvailable", a.give);
	}

	private Object chapter(AppServer.Req r) {
		Chapter ch = chapterOf(r);
		if (ch == null)
			return st(11, "", 0);
		Account a = s.users.account(r.i("u"));
		if (readable(ch, a))
			return text(ch);
		if (a == null)
			return s.users.noUser(r);
		boolean whole = r.i("cw") == 1 && ch.book.price > 0;
		return quote(a, ch, whole ? ch.book.price : ch.vip, ch.x.length());
	}

	private Object booking(AppServer.Req r) {
		Chapter ch = chapterOf(r);
		if (ch == null)
			return st(11, "", 0);
		Account a = s.users.account(r.i("u"));
		if (a == null)
			return s.users.noUser(r);
		if (readable(ch, a))
			return text(ch);
		boolean whole = r.i("c") == 1 && ch.book.price > 0;
		if (!s.users.pay(a, whole ? ch.book.price : ch.vip, ch.book, whole ? null : ch))
			return st(6, "", 0);
		if (whole)
			a.books.add(ch.book.id);
		else
			a.chapters.add(ch.id);
		ch.book.sales++;
		return text(ch);
	}

	/** batchbooking: the next tot chapters after cid that still need buying; c=0 quotes, c=1 buys. */
	private Object batch(AppServer.Req r) {
		Chapter ch = chapterOf(r);
		if (ch == null)
			return st(11, "", 0);
		Account a = s.users.account(r.i("u"));
		if (a == null)
			return s.users.noUser(r);
		if (a.yearly())
			return st(200, "包年用户无需订阅", 10);
		if (ch.book.limitedFree())
			return st(200, "限时免费书无需订阅", 9);
		List<Chapter> list = ch.book.chapters;
		List<Chapter> buy = new ArrayList<Chapter>();
		int price = 0, words = 0;
		for (Chapter next : list.subList(list.indexOf(ch) + 1, Math.min(list.size(), list.indexOf(ch) + 1 + Math.max(r.i("tot"), 0))))
			if (!readable(next, a)) {
				buy.add(next);
				price += next.vip;
				words += next.x.length();
			}
		if (buy.isEmpty())
			return st(36, "后续章节无需订阅", 0);
		if (r.i("c") == 0)
			return quote(a, buy.get(0), price, words);
		if (a.money + a.give < price)
			return st(35, "余额不足，请充值", 0);
		for (Chapter next : buy) {
			s.users.pay(a, next.vip, ch.book, next);
			a.chapters.add(next.id);
			ch.book.sales++;
		}
		return st(200, "", buy.size());
	}

	/** Comments count towards the hot ranks. */
	void commented(Comment comment) {
		if (comment.aid == 0)
			c.book(comment.bid).comments++;
	}
}
