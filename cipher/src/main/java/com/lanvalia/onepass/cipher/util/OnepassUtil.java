package com.lanvalia.onepass.cipher.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OnepassUtil {

	/**
	 * 현재 날짜시분초 값을 추출.
	 * YYYY.MM.DD.hh.mi.ss 
	 *
	 */
	public static String fGetDateTime() {

		Date now = new Date();
		String Date = new SimpleDateFormat( "yyyy.MM.dd" ).format( now );
		String Time = new SimpleDateFormat( "HH.mm.ss" ).format( now );

		return new StringBuffer( Date ).append(".").append(Time).toString();
	}

	// 밀리세컨드 단위의 시간을 추출함.
	public static String fGetMillisTime() {
		long time = System.currentTimeMillis();
		
		return Long.toString(time);
	}


	// 타임체크 분기
	public static boolean  timeCheck (int timeGap, String checkTime ) {
		long lvCurTime  = System.currentTimeMillis();

		try {
			long lvGap = Long.parseLong( Integer.toString(timeGap) );

			// 시간 차이가 timeGap 보다 크면 false 를 되돌림.
			long lvGap1= UiUtils.diffOfMinutes( checkTime  , lvCurTime);

			if (lvGap1 < 0 ) {
				// 시간 gap을 abs 해준다.
				lvGap1 = 0-lvGap1;	

				if ( (lvGap1) > lvGap ) {
					return false;
				} else {
					return true;
				}
			} else {

				if ( (lvGap1) > lvGap) {
					return false;
				} else {
					return true;
				}

			}
		} catch (Exception tCodees) {
			return false;
		}
	}

}
