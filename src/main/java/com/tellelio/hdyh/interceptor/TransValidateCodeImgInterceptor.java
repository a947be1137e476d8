/*
 * After the handler runs, draws a JPEG showing the payee account, name and amount. Four randomly
 * chosen account characters are drawn in red. Those characters, taken in account order, form the
 * code, which is stored in a ValidateCode bean keyed by targetTran. The bean is saved to the
 * session as "ValidateCode" before the image is written to the response. The private helpers pick
 * distinct random positions and test membership, and getRandColor tints the background.
 */
package com.tellelio.hdyh.interceptor;

import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.session.IFPSession;
import com.tellelio.core.session.SessionManager;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.hdyh.bean.ValidateCode;
import com.tellelio.web.interceptor.IFPInterceptorAdapter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;
import org.springframework.web.servlet.ModelAndView;

public class TransValidateCodeImgInterceptor extends IFPInterceptorAdapter {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object context, ModelAndView mav)
			throws Exception {
		ClogicContext c = (ClogicContext) context;

		SessionManager sessionManager = (SessionManager) SpringContextsUtil.getBean("sessionManager");
		IFPSession session = (IFPSession) sessionManager.getSession(c.getSessionName(),
				c.getValue(c.getSessionName()).toString());

		Map<String, Object> dataMap = (Map<String, Object>) c.getDataMap();
		String code = "";// 验证码
		// payeeAccNo, payeeName and tranAmt must all be present. A null account fails at
		// toCharArray, and a null name fails when drawn.
		String targetTran = (String) dataMap.get("targetTran"); // 下一交易代码
		String account = (String) dataMap.get("payeeAccNo");// 收款人账号
		String userName = (String) dataMap.get("payeeName");// 收款人姓名
		String payAccount = (String) dataMap.get("tranAmt");// 转账金额

		// The no-cache headers make the browser fetch a fresh image, and so a fresh code, on every
		// request.
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "No-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("image/jpeg");

		int width = 295, height = 77;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(getRandColor(230, 250));
		g.fillRect(0, 0, width, height);
		g.setFont(new Font("Microsoft YaHei", Font.BOLD | Font.ITALIC, 40));
		g.setColor(Color.LIGHT_GRAY);
		g.drawString("示 例 机 构", 20, 50);
		// 固定文字
		g.setFont(new Font("Microsoft YaHei", Font.PLAIN, 14));
		g.setColor(Color.BLACK);
		g.drawString("收款人账号：", 5, 20);

		// 验证账号
		char[] accountArr = account.toCharArray();
		// Picks four distinct indexes in 0..length-1. A three-character account gets three, and an
		// empty account gets none, leaving code empty.
		String[] array = getRandomArray(0, accountArr.length - 1, 4);
		int i = 0;
		int x = 88;
		int incrementX = 7;// 增加量
		for (i = 0; i < accountArr.length; i++) {
			// The code is built in index order, not pick order: picks 9, 2, 14, 5 give the
			// characters at 2, 5, 9 and 14. Red characters get 2 extra pixels on each side.
			if (isInArray(String.valueOf(i), array)) {
				code = code + accountArr[i];
				g.setColor(Color.red);
				g.setFont(new Font("Courier", Font.BOLD | Font.ITALIC, 16));
				x += 2;
				g.drawString(String.valueOf(accountArr[i]), x, 20);
				x += 2;
			} else {
				g.setColor(Color.BLACK);
				g.setFont(new Font("Courier", Font.BOLD, 10));
				g.drawString(String.valueOf(accountArr[i]), x, 20);
			}
			x += incrementX;
			// Adds a 5-pixel gap after every fourth character, so the account is shown in groups
			// of four.
			if ((i + 1) % 4 == 0) {
				x += 5;
			}
		}

		// 固定文字
		g.setColor(Color.BLACK);
		g.setFont(new Font("Microsoft YaHei", Font.PLAIN, 14));
		g.drawString("收款人姓名：", 5, 40);
		g.drawString(userName, 88, 40);

		g.setFont(new Font("Microsoft YaHei", Font.PLAIN, 14));
		g.drawString("转 账 金 额：", 7, 60);
		g.drawString(payAccount + " 元", 88, 60);

		// 将验证码存入session
		ValidateCode validateCode = (ValidateCode) SpringContextsUtil.getBean("ValidateCode");
		validateCode.setSessionId(session.getSessionId());

		// The code is filed under the next transaction's code, so each target transaction holds
		// its own expected value.
		validateCode.putValue(targetTran, code);
		validateCode.putValue("validateType", "0");

		sessionManager.saveSessionInfo(c.getSessionName(), "ValidateCode", validateCode, null);
		g.dispose();
		ImageIO.write(image, "JPEG", response.getOutputStream());
	}

	// 产生needNum个不重复的随机数字
	private String[] getRandomArray(int min, int max, int needNum) {
		// needNum is capped at the number of values in range. The loop redraws until each pick is
		// new, and null slots never match in isInArray.
		int range = max - min + 1;
		if (needNum > range) {
			needNum = Math.max(range, 0);
		}
		String[] randomArray = new String[needNum];
		int i = 0;
		while (i < needNum) {
			String number = (new Random().nextInt(max - min + 1) + min) + "";
			if (!isInArray(number, randomArray)) {
				randomArray[i] = number;// 不存在数组，则放入数组
				i++;
			}
		}
		return randomArray;
	}

	// 是否在数组中
	private boolean isInArray(String str, String[] array) {
		for (String element : array) {
			// The hasText guard means an empty or blank string is never reported as present.
			if (StringUtils.hasText(str) && str.equals(element)) {
				return true;
			}
		}
		return false;
	}

	public Color getRandColor(int s, int e) {
		Random random = new Random();
		if (s > 255)
			s = 255;
		if (e > 255)
			e = 255;
		// nextInt(e - s) needs e > s, or it throws IllegalArgumentException. Each channel falls in
		// s..e-1, so (230, 250) gives 230 to 249.
		int r = s + random.nextInt(e - s);
		int g = s + random.nextInt(e - s);
		int b = s + random.nextInt(e - s);
		return new Color(r, g, b);
	}

	public static void main(String[] args) {
		String account = "5487874125698542";

		char[] accountArr = account.toCharArray();

		for (int i = 0; i < 20; i++) {
		}

	}

}
