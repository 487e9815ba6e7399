package com.lanvalia.onepass.agent;

import com.lanvalia.onepass.OnepassCipher;
import com.lanvalia.onepass.agent.util.CookieUtil;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class OpAgent {
	private final Log logger = LogFactory.getLog(this.getClass());
	private HttpServletRequest request;
	private HttpServletResponse response;
	private String eMateUTK; 			// e-Mate User 토큰 (파라미터 또는 쿠키)
	private String eMatePTK;				// e-Mate Point 토큰 (파라미터 또는 쿠키)
	private String sMatePTK;				// e-Mate 토큰 (파라미터 또는 쿠키)
	private String cookieId;   				// SSO ID 정보
	private String cookieIp;   				// SSO 접속 IP 정보
	private String cookieDate; 			// SSO 접속 시간 정보
	private String logoutUrl;  				// 로그아웃 페이지 URL
	private String loginUrl;   					// 로그인 페이지 URL
	private String opErrUrl;    				// 로그인 Exception 페이지 URL
	private String appsRedUrl;  			// 리다이렉트용 요청 URI
	private String usePTK;					// eMateUTK값을 사용하지 않는 경우
	private HashMap configMap;				// 설정 값
	private HttpSession session; 				// Application의 세션
	private String userIp;					// 사용자 IP(Client)
	private String error = null; 			// 인증오류 메시지

	public void setLogoutURL(String pvLogoutUrl)
	{
		this.logoutUrl = pvLogoutUrl;
	}

	public String getLogoutURL()
	{
		return this.logoutUrl;
	}

	public String getLoginURL() {
		return this.loginUrl;
	}

	public void setLoginURL(String pvLoginUrl) {
		this.loginUrl = pvLoginUrl;
	}

	public String getOpErrUrl()
	{
		return this.opErrUrl;
	}

	public void setOpErrUrl(String pvOpErrUrl)
	{
		this.opErrUrl = pvOpErrUrl;
	}

	public String op_uId		= null; 	// SSO ID
	public String op_passwd	= null;  	// SSO Password
	public String op_empNumber 	= null; 	// 사번
	public String op_groupId	= null;		// 부서 ID


	public static final int OP_OK 				= 0;    // 인증 성공
	public static final int OP_ERR 				= 1001; // 인증 처리 중 오류 발생
	public static final int OP_ERR_SSO_LOGOUT 		= 1002;
	public static final int OP_ERR_HTTP_COMM_ERR 	= 1003; // 인증 처리 중 통신오류 발생
	public static final int OP_ERR_NO_AUTH_TOKEN 		= 1004; // 인증 토큰 없음
	public static final int OP_ERR_INVALID_AUTH_TOKEN 	= 1005; // 유효하지 않은 인증 토큰
	public static final int OP_ERR_XML_PARSING_FAILED 	= 1006; // 인증 응답 XML 파싱 오류


	/**
	 * 
	 * 생성자 함수
	 * @param HttpServletRequest
	 * @param HttpServletResponse
	 * @param Map
	 */
	public OpAgent(HttpServletRequest pvReq, HttpServletResponse pvRes, HashMap setConfigMap) {
		try {
			request = pvReq;
			response = pvRes;
			
			// 인증값 얻기
			eMateUTK = this.nullCheck(request.getParameter("eMateUTK")); // SSO Server에서 Client 클라이언트 정보를 가져올 토큰값

			eMatePTK = this.nullCheck(request.getParameter("eMatePTK")); // SSO Server에서 생성한 클라이언트 정보 값

			sMatePTK = this.nullCheck(request.getParameter("sMatePTK")); // SSO Server Session에 접근하기 위한 토큰
			
			usePTK     = this.nullCheck(request.getParameter("usePTK")); // eMateUTK를 사용하지 않고 eMatePTK를 사용하는 mode 사용

			session = request.getSession();
			
			userIp = request.getRemoteAddr();
						
			appsRedUrl = this.nullCheck(request.getRequestURI());
			
			configMap = setConfigMap;
			
			configMap.put("sso.server.validation.url", "authentic.do"); // 토큰값 Validation
			
			configMap.put("sso.server.cookvalidation.url", "cookAuthentic.do"); // 토큰값 Validation
						
			configMap.put("sso.fail.url", "ssofail.do"); // 인증 실패시
			
			//설정에서 실패 URL을 얻음
			this.opErrUrl = (String)setConfigMap.get("sso.fail.url");

		} 
		// 예외처리
		catch (Exception ex) {
			sMatePTK	= null;
			error		= "public OpAgent() -> Error";
		}
	}

	/**
	 * SSO 인증 검증
	 * @return 유저인증의 성공여부
	 */
	public int op_SsoValidate() throws Exception{

		// 초기값 OK
		int result = OP_OK;

		logger.info("============================= eMATE 1-PASS Agent Start ============================ ");

		OnepassCipher onepassCipher = null;
		CookieUtil cookieUtil = new CookieUtil();
		try {

			// 어플리케이션의 세션에서 로그인정보의 ID를 가져온다.
			String sessionUserId = nullCheck((String)session.getAttribute("_onepassid_"));
			
			// 선언
			String eMateApps   = (String) configMap.get("login.view.eMateApps");
			String isClientLogin   = (String) configMap.get("sso.client.login");
			String timeout = (String)configMap.get("validate.request.timeout");
			String isPtkUse = (String) configMap.get("app.ptk.use");
						
			String ssoUrl = (String) configMap.get("sso.server.url");
			
			opErrUrl = new StringBuffer(String.valueOf(ssoUrl)).append(opErrUrl).toString(); 

			if(timeout == null)
			{
				timeout = "3000";
			}
			
			//클라이언트 로그인 url
			if("N".equals(isClientLogin))
			{
				String setSsoSvrLogoutUrl = (String) configMap.get("sso.server.logout.url");
				String setSsoSvrLoginUrl	 = (String) configMap.get("sso.server.login.url");
				logoutUrl = new StringBuffer(String.valueOf(ssoUrl)).append(setSsoSvrLogoutUrl).toString();	
				loginUrl  = new StringBuffer(String.valueOf(ssoUrl)).append(setSsoSvrLoginUrl).toString();     
				

				logoutUrl = new StringBuffer(logoutUrl).append("?eMateApps=").append(eMateApps).append("&redURL=").append(appsRedUrl).toString();
				loginUrl  = new StringBuffer(loginUrl).append("?eMateApps=").append(eMateApps).append("&redURL=").append(appsRedUrl).toString();   
			}
			else //웹 서버로그인
			{
				logoutUrl = (String) configMap.get("apps.logout.url");
				loginUrl  = (String) configMap.get("apps.login.url");
				
			}

			session.setAttribute("_logoutURL_", logoutUrl);

			// 파라미터로 전달된 토큰 값이 없으면 쿠키에서 가져온다.
			if ("".equals(sMatePTK))
			{
				// 쿠키에 저장되어 있는 e-Mate Token 값을 가져온다.
				sMatePTK = nullCheck(cookieUtil.getCookieValue(request, response, "sMatePTK")); // e-Mate Token
			}

			if ("".equals(eMateUTK))
			{
				// 쿠키에 저장되어 있는 e-Mate User Token 값을 가져온다.
				eMateUTK = nullCheck(cookieUtil.getCookieValue(request, response, "eMateUTK")); // e-Mate User Token
			}

			if ("".equals(eMatePTK))
			{
				// 쿠키에 저장되어 있는 e-Mate Point Token 값을 가져온다.
				eMatePTK = nullCheck(cookieUtil.getCookieValue(request, response, "eMatePTK")); // e-Mate Point Token
			}

			// 어플리케이션 SESSION에 영역에 로그인정보가 세팅되어 있으면, 이미 SSO를 통과한 것이다.
			// 어플리케이션 SESSIOn에 영역에 로그인정보가 세팅되어 있지 않으면 로그인시도 과정을 진행한다.
			if (!"".equals(sessionUserId))
			{
				op_uId = (String)session.getAttribute("_onepassid_");
				op_passwd = (String)session.getAttribute("_secvalue_");
				op_empNumber  = (String)session.getAttribute("_empnumber_");
				op_groupId = (String)session.getAttribute("_groupid_");
			}
			else
			{
				
				// Point Token 모드인데 eMatePTK 값이 없으면 토큰 없음으로 처리한다.
				if( (  "Y".equals(usePTK) || "Y".equals(isPtkUse))   && "".equals(eMatePTK) )
				{
					result	 =  OP_ERR_NO_AUTH_TOKEN; // 1004
					return result;
				}

				// e-Mate Token, Point Token, User Token 중 아무것도 입력되지 않았다면,
				if ("".equals(sMatePTK) && "".equals(eMatePTK) && "".equals(eMateUTK) )
				{
					result	 =  OP_ERR_NO_AUTH_TOKEN; // 1004
					return result;
				}

				// Point Token 모드로 결정시에 처리
				if ("Y".equals(isPtkUse) || "Y".equals(usePTK))
				{
					logger.info("OpAgent.......eMatePTK received");
					
					onepassCipher = new OnepassCipher(eMatePTK, "");
									
					if (onepassCipher.validate()) {
						session.setAttribute("_onepassid_", onepassCipher.getSsoID());
						session.setAttribute("_secvalue_", onepassCipher.getSsoPwd());
						session.setAttribute("_empnumber_", onepassCipher.getData(3));
						session.setAttribute("_groupid_", onepassCipher.getData(4));

						op_uId = onepassCipher.getSsoID();
						op_passwd   = onepassCipher.getSsoPwd();
						op_empNumber = onepassCipher.getData(3);
						op_groupId  = onepassCipher.getData(4);
					} else {
						logger.info("token validation fail.");
						logger.info(new StringBuffer("ERROR CODE=").append(onepassCipher.getErrorCode()).toString());
						session.setAttribute("_ssomessage_", "token validation request fail.");
						result	 =  OP_ERR_INVALID_AUTH_TOKEN; // 1005
						error    = new StringBuffer("token validation fail. -> ERROR CODE=").append(onepassCipher.getErrorCode()).toString(); 
					}
				}
				else // 아닐경우 처리
				{
					onepassCipher   = new OnepassCipher("");
					HttpClient httpClient		= null;
					PostMethod postMethod	= null;
					String validateURL		= null;
					HostConfiguration hc    = null;

					String cookieId = cookieUtil.getCookieValue(request, response, "onepassid");

					NameValuePair nvpSmatePTK = new NameValuePair("sMatePTK", sMatePTK);
					NameValuePair nvpCookieID = new NameValuePair("onepassid", cookieId);
					NameValuePair nvpApps = new NameValuePair("eMateApps",   eMateApps);
					NameValuePair nvpEmateUTK = new NameValuePair("eMateUTK",   eMateUTK);

					// POST 전송 데이타를 생성하여 SSO SERVER에 데이터를 전송한다.
					// 토큰 종류에 따라 검증 URL을 결정한다.

					if (!"".equals(sMatePTK)){
						//SSO Server 쿠키 검증 URL
						String setSsoValid = (String) configMap.get("sso.server.cookvalidation.url");
						validateURL = new StringBuffer(String.valueOf(ssoUrl)).append(setSsoValid).toString();
					}
					else if (!"".equals(eMateUTK)){

						String ssoIpLast = eMateUTK.substring(40);
						
						String setSsoSvrIp		 = (String) configMap.get("sso.server.ip");
						
						String ssoSvrIp    = new StringBuffer(String.valueOf(setSsoSvrIp)).append(".").append(ssoIpLast).toString();
						validateURL = ssoSvrIp;
						
						String setSsoSvrPort  = (String) configMap.get("sso.server.port");
						
						String ssoSvrPort = nullCheck(setSsoSvrPort);
						String setSsoContext   = (String) configMap.get("sso.server.context");
						String ssoContext = nullCheck(setSsoContext);
						String ssoValid   = (String) configMap.get("sso.server.validation.url");

						// 포트 및 컨텍스트루트에 값이 존재할 때의 처리
						if(!"".equals(ssoSvrPort))
						{
							validateURL = new StringBuffer(validateURL).append(":").append(ssoSvrPort).toString();
						}

						validateURL = new StringBuffer(validateURL).append("/").toString();


						if(!"".equals(ssoContext))
						{
							validateURL = new StringBuffer(validateURL).append(ssoContext).append("/").toString();
						}

						validateURL = new StringBuffer(validateURL).append(ssoValid).toString();
					}


					try {
						httpClient = new HttpClient();

						hc	 = new HostConfiguration();

						postMethod = new PostMethod(validateURL);
						hc.setHost(postMethod.getURI().getHost(), postMethod.getURI().getPort());

						// 송신 CHARSET 지정(request header charset set)
						httpClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");

						// Timeout 설정
						httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, Integer.valueOf(timeout));

						// Accept-Language 헤더 전달
						String language = request.getHeader("Accept-Language");
						if (language != null) {
							postMethod.setRequestHeader("Accept-Language", language);
						}

						postMethod.setRequestBody(new NameValuePair[] {nvpSmatePTK, nvpCookieID, nvpApps, nvpEmateUTK});
						int statusCode = httpClient.executeMethod(postMethod);

						if (statusCode == HttpStatus.SC_OK) {
							logger.info("ticket validation success.");

							byte[] responseBody = postMethod.getResponseBody();
							String xmlUserInfo = new String(responseBody);
							boolean bResult = makeSessionbyXml(xmlUserInfo, onepassCipher);
							if (!bResult)
							{
								result	=  OP_ERR_XML_PARSING_FAILED; // 1006
							}
						}
						// e-Mate Token의 Ticket Validation 실패시
						else {
							logger.info("ticket validation request fail.");

							session.setAttribute("_ssomessage_", "sso session validation fail.");
							
							// 재인증 처리 과정을 응용 프로그램에서 처리 하도록 한다.

							// 인증실패 (http 응답 코드)
							result	 = OP_ERR_HTTP_COMM_ERR;  // 1003
							error    = new StringBuffer("ticket validation request fail. -> ").append(statusCode).toString(); 
						}

					}
					catch (Exception ex) {
						ex.printStackTrace();
						logger.info(new StringBuffer("SSO Exception..................error : ").append(ex.toString()).toString());

						session.setAttribute("_ssomessage_", "sso server failed.");

						// 로그아웃시에 이동할 페이지
						logoutUrl	= (String) configMap.get("apps.login.url");

						result	 =  OP_ERR_HTTP_COMM_ERR; // 1003
						error    = new StringBuffer("OP_ERR_HTTP_COMM_ERR : ").append(ex.toString()).toString();
						throw new Exception("OP_ERR_HTTP_COMM_ERR" );
					}
					finally {
						if (postMethod != null) {
							postMethod.releaseConnection();
						}

						if(httpClient != null) {
							if(hc != null){
								if(hc.getHost() != null){
									try{
										httpClient.getHttpConnectionManager().getConnection(hc).close();
									}
									catch(Exception exx){
										exx.printStackTrace();
									}
								}
							}
						}
					}
				}
			}

		} 
		// 예외처리
		catch (Exception e) {
			e.printStackTrace();
			if (result == OP_OK) {
				result = OP_ERR; // 1001
			}
		} 

		return result;
	}


	/**
	* SSO 서버에서 생성된 UserInfo XML으로 부터 사용자 정보를 추출하여 세션 영역에 저장한다.
	 * @param pvXmlUserInfo 		 XML 타입의 사용자 정보
	 * @param pvOnepassCipher XML 디코딩용 onepassCipher
	 * @return 결과값
	 */
	private boolean makeSessionbyXml(String pvXmlUserInfo, OnepassCipher pvOnepassCipher) {

		boolean bResult = false;

		if (pvXmlUserInfo != null && !pvXmlUserInfo.equals("")) {
			try {
				// XML 타입 데이타를 구성요소 별로 분해한다.
				logger.info("transfer xml type data..");
				SAXBuilder builder	 = new	SAXBuilder();
				// 외부 엔티티 참조 차단
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document infoDoc	 =	builder.build(new StringReader(pvXmlUserInfo));
				Element rootElement =	infoDoc.getRootElement();
				Element userInfoElement = rootElement.getChild("userInfo");

				List children = userInfoElement.getChildren();
				Iterator iter = children.iterator();

				while (iter.hasNext())
				{
					Element detail = (Element)iter.next();
					String eltName = detail.getName();
					String eName   = new StringBuffer("_").append(eltName).append("_").toString(); //앞뒤에 언더바를추가

					String eVal    = detail.getValue();
					String decVal  = nullCheck(pvOnepassCipher.xCipher(eVal, "D"));

					session.setAttribute(eName, decVal);
					bResult = true;

					if ("onepassid".equals(eltName))       
					{
						op_uId     =  decVal;
					}
					else if ("secvalue".equals(eltName))        
					{
						op_passwd  =  decVal;
					}
					else if ("empnumber".equals(eltName))         
					{
						op_empNumber =  decVal;
					}
					else if ("groupid".equals(eltName))        
					{
						op_groupId =  decVal;
					}

					// SSO API Error 코드 사용 영역
					if ("_ssomessage_".equals(eName))
					{
						if (!"".equals(decVal))
						{
							error    = new StringBuffer("_ssomessage_ -> ").append(decVal).toString();
							logger.info("_ssomessage_ xml is not null");
							bResult = false;
							break;
						}
					}
				} // end while
			}
			catch (Exception ex)
			{
				error   	= new StringBuffer("makeSessionbyXml() -> ").append(ex.toString()).toString(); 
				bResult 	= false;
				session.setAttribute("_ssomessage_", "data dectryption error");
			}
		}
		else
		{
			error    = "XmlUserInfo is null."; 
			logger.info("Userinfo xml is null.");
			session.setAttribute("_ssomessage_", "Userinfo xml is null.");
		}

		return bResult;
	}

	
	
	/**
	 * 
	 * 해당 응용세션에 관한 로그아웃 수행(사용자가 로그아웃 했을 때)
	 * @param HttpServletRequest
	 * @return  처리결과값
	 */
	public static int op_AppLogout(HttpServletRequest request) {
		HttpSession session = request.getSession(false); 
		if (session == null) {
			return OP_OK;
		}
		session.setAttribute("_onepassid_", null);
		session.setAttribute("_secvalue_", null);
		session.setAttribute("_empnumber_", null);
		session.setAttribute("_groupid_",    null);
		session.setAttribute("_dutyid_",       null);
		session.setAttribute("_userinfo1_",    null);
		session.setAttribute("_ssomessage_", null);
		session.setAttribute("_logoutURL_",   null);
		return OP_OK;
	}


	/**
	 * 
	 * 인증오류 메시지 반환
	 * @return 인증오류 메시지
	 */
	public String getError() {
		return error;
	}

	
	/**
	 * 
	 * Null 체크 빈값으로 반환
	 * @return 빈값
	 */
	private String nullCheck(String srcStr) {
		if (srcStr == null)
			return "";
		else
			return srcStr;
	}
}
