/*
 * Draws a 295×77 JPEG confirmation image for a transfer and stores a matching verification code.
 * After the request is handled, postHandle draws the payee account, payee name and amount on a
 * random light background. It marks four distinct random positions of the account number in red,
 * and those characters, in account order, form the code. The code is put into the Spring-supplied
 * ValidateCode bean under the targetTran key, and the bean is saved as session info "ValidateCode"
 * for later checking.
 */
package com.tellelio.commonlib.interceptor;

import com.tellelio.hdyh.bean.ValidateCode;
import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.session.IFPSession;
import com.tellelio.core.session.SessionManager;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.web.interceptor.IFPInterceptorAdapter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;
import org.springframework.web.servlet.ModelAndView;

public class TransValidateCodeImgInterceptor extends IFPInterceptorAdapter {
    private static final long serialVersionUID = 1L;

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object context, ModelAndView mav) throws Exception {
        ClogicContext clContext = (ClogicContext) context;
        //获取session对象
        SessionManager sessionManager = (SessionManager) SpringContextsUtil.getBean("sessionManager");
        IFPSession session = (IFPSession) sessionManager.getSession(clContext.getSessionName(), clContext.getValue(clContext.getSessionName()).toString());
        // 构建图片的数据
        Map<String,Object> dataMap =(Map) clContext.getDataMap();
        String code = "";
        String targetTran=(String)dataMap.get("targetTran");
        String account=(String)dataMap.get("payeeAccNo");
        String userName=(String)dataMap.get("payeeName");
        // The amount drawn on the image comes from the tranAmt field.
        String payAccount=(String)dataMap.get("tranAmt");
        //生成图片
        //HttpServletResponse设置
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "No-cache");
        response.setDateHeader("Expires", 0);
        response.setContentType("image/jpeg");
        //画布/字体/颜色/背景色/验证码
        int width = 295, height = 77;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();

        //背景色
        g.setColor(getRandColor(230, 250));
        g.fillRect(0, 0, width, height);

        //标题
        g.setFont(new Font("Microsoft YaHei", Font.BOLD | Font.ITALIC, 40));
        g.setColor(Color.LIGHT_GRAY);
        g.drawString("示 例 机 构",  20,   50);

        g.setFont(new Font("Microsoft YaHei", Font.PLAIN, 14));
        g.setColor(Color.BLACK);
        g.drawString("收款人账号：",  5,   20);
        char[] accountArr = account.toCharArray();
        // 随机选取账号中的4位作为验证码，用红色突出显示
        String[] array = getRandomArray(0,accountArr.length-1,4);
        // Each character advances x by 7, a red one gets 2 extra before and after it, and every
        // fourth character adds a 5 gap. With four black characters, they are drawn at 88, 95, 102
        // and 109, and the fifth at 121.
        int x = 88;
        int incrementX = 7;

        for (int i = 0; i < accountArr.length; i++) {
            if(isInArray(String.valueOf(i),array)){
                // The code collects characters in account order, not in the order the indices were
                // drawn.
                code += accountArr[i];
                g.setColor(Color.red);
                g.setFont(new Font("Courier", Font.BOLD | Font.ITALIC, 16));
                x += 2;
                g.drawString(String.valueOf(accountArr[i]),  x,   20);
                x += 2;
            }else{
                g.setColor(Color.BLACK);
                g.setFont(new Font("Courier", Font.BOLD, 10));
                g.drawString(String.valueOf(accountArr[i]),  x,   20);
            }

            x += incrementX;
            if((i+1)%4==0){
                x+=5;
            }
        }

        g.setColor(Color.BLACK);
        g.setFont(new Font("Microsoft YaHei", Font.PLAIN, 14));
        g.drawString("收款人姓名：",  5,   40);
        g.drawString(userName,  88,   40);

        g.setFont(new Font("Microsoft YaHei", Font.PLAIN, 14));
        g.drawString("转 账 金 额：",  7,   60);
        g.drawString(payAccount+" 元",  88,   60);

        ValidateCode validateCode = (ValidateCode) SpringContextsUtil.getBean("ValidateCode");
        validateCode.setSessionId(session.getSessionId());
        validateCode.putValue(targetTran,code);
        // validateType "0" is stored alongside the code in the same bean.
        validateCode.putValue("validateType","0");
        sessionManager.saveSessionInfo(clContext.getSessionName(), "ValidateCode", validateCode , null);
        g.dispose();
        // The graphics context is released before the image is encoded as JPEG straight into the
        // response stream.
        ImageIO.write(image, "JPEG", response.getOutputStream());
    }

    private String[] getRandomArray(int min,int max,int needNum){
        String[] randomArray = new String[needNum];
        SecureRandom rand = new SecureRandom();
        int i = 0 ;
        while (i<needNum){
            // nextInt(max - min + 1) + min gives a value from min to max, so 0 and 15 give 0 to
            // 15. It is kept as a string so it matches String.valueOf(i) in postHandle.
            String value = rand.nextInt(max - min + 1) + min+"";
            // Slots not yet filled are null, and equals against null is false, so they never block
            // a new value.
            if(!isInArray(value,randomArray)){
                randomArray[i] = value;
                i++;
            }
        }
        return randomArray;
    }

    private boolean isInArray(String target,String[] array){
        for (String value:array){
            // A blank target never counts as present.
            if(StringUtils.hasText(target) && target.equals(value)){
                return true;
            }
        }
        return false;
    }

    /**
     * 给定范围获得随机颜色
     */
    public Color getRandColor(int start, int end) {
        Random random = new Random();
        if(start>255) start = 255;
        if(end>255) end = 255;
        // Both bounds are capped at 255, and nextInt(end - start) yields start to end-1, so 230
        // and 250 give channels 230 to 249. After capping, end must exceed start or nextInt
        // throws.
        int r = start + random.nextInt(end - start);
        int g = start + random.nextInt(end - start);
        int b = start + random.nextInt(end - start);
        return new Color(r, g, b);
    }

    public static void main(String[] args){
        String account = "5487874125698542";
        account.toCharArray();
        for(int i=0;i<20;i++){
        }

    }
}
