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
		String date = new SimpleDateFormat( "yyyy.MM.dd" ).format( now );
		String time = new SimpleDateFormat( "HH.mm.ss" ).format( now );

		return new StringBuffer( date ).append(".").append(time).toString();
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
			// 시간 차이가 timeGap 보다 크면 false 를 되돌림.
			long lvDiff= UiUtils.diffOfMinutes( checkTime  , lvCurTime);

			if (lvDiff < 0 ) {
				// 시간 gap을 abs 해준다.
				lvDiff = 0-lvDiff;	

				if ( lvDiff > timeGap ) {
					return false;
				} else {
					return true;
				}
			} else {

				if ( lvDiff > timeGap) {
					return false;
				} else {
					return true;
				}

			}
		} catch (Exception e) {
			return false;
		}
	}

}
