package com.ixrevex.server;

import com.ixrevex.server.Catalog.Book;
import com.ixrevex.server.Catalog.Chapter;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the replacement of the app's server for this build (test scope, not shipped): the plain
 * HTML pages under WebMUrl. book/BID.html and book/BID/CID.html (shared links), and the pages the
 * app's browser screen shows: about/agreement.html, about/privacy.html, welfare/record.html?u=UID,
 * welfare/help.html.
 */
final class Pages {

	static String page(AppServer s, String path, AppServer.Req r) {
		Matcher m = Pattern.compile("/book/(\\d+)(/(\\d+))?\\.html").matcher(path);
		if (m.matches()) {
			Book b = s.catalog.book(Integer.parseInt(m.group(1)));
			Chapter ch = m.group(3) == null ? null : s.catalog.chapterById.get(Integer.parseInt(m.group(3)));
			if (b == null || m.group(3) != null && (ch == null || ch.book != b))
				return null;
			if (ch == null) {
				StringBuilder list = new StringBuilder();
				for (Chapter c : b.chapters)
					list.append("<li><a href=\"").append(b.id).append('/').append(c.id).append(".html\">").append(c.t)
							.append(c.paid() ? "（VIP）" : "").append("</a></li>");
				return html(b.name, "<p><img src=\"" + s.coverUrl(b, true) + "\"></p><p>作者：" + b.author + "</p><p>" + b.intro
						+ "</p><ol>" + list + "</ol>");
			}
			String text = ch.paid() ? "<p>本章为VIP章节，请在客户端订阅后阅读。</p>" : "<p>" + ch.x.replace("\n", "</p><p>") + "</p>";
			return html(b.name + " " + ch.t, text + "<p><a href=\"../" + b.id + ".html\">返回目录</a></p>");
		}
		switch (path) {
		case "/about/agreement.html":
			return html("用户协议", "<p>欢迎使用书橱小说。注册或使用本软件即表示您同意本协议。</p>"
					+ "<p>一、您应妥善保管账号与密码，因账号外借造成的损失由您自行承担。</p>"
					+ "<p>二、书橱币用于订阅VIP章节和捧场作品，充值后不予退还；福利币由活动赠送，可用于订阅章节。</p>"
					+ "<p>三、作品版权归原作者所有，未经许可不得转载、传播。</p>"
					+ "<p>四、您发表的评论与反馈不得含有违法或侵害他人权益的内容，否则我们有权删除并限制发言。</p>");
		case "/about/privacy.html":
			return html("隐私政策", "<p>我们重视您的隐私。</p>"
					+ "<p>一、我们收集的信息：设备识别码（用于游客账号与安装统计）、您绑定的手机号、昵称与头像、阅读与订阅记录。</p>"
					+ "<p>二、信息的用途：登录与找回账号、同步书架、记录订阅与充值、计算福利。</p>"
					+ "<p>三、我们不会向第三方出售您的个人信息。您可以在反馈中要求查询或删除您的信息。</p>");
		case "/welfare/help.html":
			StringBuilder rules = new StringBuilder();
			for (Object[] rule : Users.REWARDS)
				rules.append("<li>").append(rule[2]).append("：").append(rule[1]).append("福利币</li>");
			return html("福利说明", "<ul>" + rules + "</ul><p>首次登录奖励需绑定手机号后领取；首次充值奖励在第一笔充值到账后领取；"
					+ "连续签到七天后可领取签到奖励，每满七天一次；每日分享一本书后可领取分享奖励，每天一次。</p>"
					+ "<p>福利币可用于订阅章节，订阅时优先使用福利币。充值1元得" + Users.COINS + "书橱币。</p>");
		case "/welfare/record.html":
			if (s.users.account(r.i("u")) == null)
				return html("福利记录", "<p>请先登录。</p>");
			StringBuilder rows = new StringBuilder();
			for (Map<String, Object> row : s.users.rewards(r.i("u")))
				rows.append("<tr><td>").append(row.get("PayDate")).append("</td><td>").append(row.get("payClass"))
						.append("</td><td>").append(row.get("BookMoneyGive")).append("福利币</td></tr>");
			return html("福利记录", rows.length() == 0 ? "<p>暂无福利记录。</p>" : "<table>" + rows + "</table>");
		}
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}
}
