package com.ixrevex.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement of the app's server for this build (test scope, not shipped): the
 * catalogue read from stubs/server/catalog.json, the counters the server keeps on it (clicks,
 * flowers, support, sales) and the orderings that ranks, store panels and lists are cut from.
 */
final class Catalog {

	static final class Cls {
		int id, sex, parent;
		String name;
	}

	static final class Chapter {
		String t, x;
		int vip, lf;
		transient int id;
		transient Book book;

		/** VIP text that needs a booking: not free and not free for a limited time. */
		boolean paid() {
			return vip > 0 && lf == 0;
		}
	}

	static final class Book {
		int id, cls, channel, status, click, words, price;
		String name, author, date, intro;
		List<Chapter> chapters;
		transient int flowers, support, sales, comments;

		Chapter first() {
			return chapters.get(0);
		}

		Chapter last() {
			return chapters.get(chapters.size() - 1);
		}

		int freeChapters() {
			int n = 0;
			for (Chapter c : chapters)
				if (!c.paid())
					n++;
			return n;
		}

		/** A limited-free book: it has VIP chapters and all of them are free for now. */
		boolean limitedFree() {
			boolean vip = false;
			for (Chapter c : chapters) {
				if (c.paid())
					return false;
				vip |= c.vip > 0;
			}
			return vip;
		}

		int hot() {
			return flowers + comments + support / 100;
		}
	}

	List<Cls> classes;
	List<Book> books;
	final transient Map<Integer, Chapter> chapterById = new LinkedHashMap<Integer, Chapter>();

	static Catalog load(File file) throws IOException {
		Catalog c = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()),
				StandardCharsets.UTF_8), Catalog.class);
		for (Book b : c.books)
			c.number(b);
		return c;
	}

	private void number(Book b) {
		for (int i = 0; i < b.chapters.size(); i++) {
			Chapter ch = b.chapters.get(i);
			ch.id = b.id * 100 + i + 1;
			ch.book = b;
			chapterById.put(ch.id, ch);
		}
	}

	/**
	 * Sequels 2 to count+1 of a book: same class, channel, status and author, on line today with one free
	 * chapter, the newest ahead of the others (and of the book) on clicks.
	 */
	void publishSequels(int id, int count) {
		Book of = book(id);
		int next = 0;
		for (Book b : books)
			next = Math.max(next, b.id + 1);
		for (int i = 2; i <= count + 1; i++) {
			Book b = new Book();
			b.id = next++;
			b.name = of.name + "·第" + i + "部";
			b.author = of.author;
			b.cls = of.cls;
			b.channel = of.channel;
			b.status = of.status;
			b.click = of.click + i;
			b.words = of.words;
			b.date = AppServer.today();
			b.intro = of.intro;
			Chapter ch = new Chapter();
			ch.t = "第一章";
			ch.x = of.first().x;
			b.chapters = new ArrayList<Chapter>(Collections.singletonList(ch));
			number(b);
			books.add(b);
		}
	}

	Book book(int id) {
		for (Book b : books)
			if (b.id == id)
				return b;
		return null;
	}

	Cls cls(int id) {
		for (Cls c : classes)
			if (c.id == id)
				return c;
		return null;
	}

	/** Books of a store channel: 1 publications, 2 male, 3 female, 4 every finished book. */
	List<Book> channel(int channel) {
		List<Book> list = new ArrayList<Book>();
		for (Book b : books)
			if (channel == 4 ? b.status == 1 : b.channel == channel)
				list.add(b);
		return list;
	}

	/** The channel of a reader sex: 1 male, anything else female. */
	static int channelOf(int sex) {
		return sex == 1 ? 2 : 3;
	}

	static final Comparator<Book> BY_CLICK = new Comparator<Book>() {
		public int compare(Book a, Book b) {
			return b.click - a.click;
		}
	};

	static List<Book> sorted(List<Book> list, Comparator<Book> order) {
		List<Book> copy = new ArrayList<Book>(list);
		copy.sort(order);
		return copy;
	}

	/**
	 * A store section of a channel: 1 editor's picks (catalogue order, turned by the batch), 2 hot
	 * (clicks), 3 potential (fewest clicks), 4 new (latest on line), 5 selling (bookings), 10 the
	 * chief editor's list (comments, flowers and support).
	 */
	List<Book> section(int channel, int section, int batch) {
		List<Book> list = channel(channel);
		switch (section) {
		case 1:
			List<Book> turned = new ArrayList<Book>();
			for (int i = 0; i < list.size(); i++)
				turned.add(list.get((i + batch - 1) % list.size()));
			return turned;
		case 2:
			return sorted(list, BY_CLICK);
		case 3:
			return sorted(list, BY_CLICK.reversed());
		case 4:
			return sorted(list, Comparator.comparing((Book b) -> b.date).reversed());
		case 5:
			return sorted(list, Comparator.comparingInt((Book b) -> -b.sales).thenComparing(BY_CLICK));
		default:
			return sorted(list, Comparator.comparingInt((Book b) -> -b.hot()).thenComparing(BY_CLICK));
		}
	}

	/**
	 * Rank 1 to 6 (RankConstant): male popular, hot, finished best-sellers; then the same for
	 * female books.
	 */
	List<Book> rank(int rank) {
		List<Book> list = channel(rank <= 3 ? 2 : 3);
		switch ((rank - 1) % 3) {
		case 0:
			return sorted(list, BY_CLICK);
		case 1:
			return sorted(list, Comparator.comparingInt((Book b) -> -b.hot()).thenComparing(BY_CLICK));
		default:
			list.removeIf(b -> b.status != 1);
			return sorted(list, Comparator.comparingInt((Book b) -> -b.sales).thenComparing(BY_CLICK));
		}
	}

	/**
	 * booklist.aspx: sc picks one class, else bc picks a top class with its children; skey matches
	 * name or author; wc 1/2/3 = under 300k, 300k to 1M, over 1M words; pc 1 on going, 2 finished.
	 */
	List<Book> find(int bc, int sc, String key, int wc, int pc) {
		List<Book> list = new ArrayList<Book>();
		for (Book b : books) {
			Cls c = cls(b.cls);
			if (sc > 0 ? b.cls != sc : bc > 0 && b.cls != bc && c.parent != bc)
				continue;
			if (!key.isEmpty() && !b.name.contains(key) && !b.author.contains(key))
				continue;
			if (wc == 1 && b.words >= 300000 || wc == 2 && (b.words < 300000 || b.words > 1000000)
					|| wc == 3 && b.words <= 1000000)
				continue;
			if (pc == 1 && b.status == 1 || pc == 2 && b.status != 1)
				continue;
			list.add(b);
		}
		return sorted(list, BY_CLICK);
	}
}
