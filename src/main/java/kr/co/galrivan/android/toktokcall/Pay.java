/*
 * Holds a fixed table of 24 countries, each row a Korean name, an English name and a number kept
 * as a string; callers read it through getArray, getLength or toString.
 */
package kr.co.galrivan.android.toktokcall;

public class Pay
{
	private String[][] array;
	public Pay()
	{
		String temp[][] = {{"중국", "China", "65"},
				{"홍콩", "Hongkong", "66"},
				{"싱가폴", "Singapore", "72"},
				{"미국", "America", "66"},
				
				{"인도네시아", "Indonesia", "138"},
				{"필리핀", "Philippine", "216"},
				{"태국", "Thailand", "72"},
				{"말레이시아", "Malaysia", "102"},
				{"대만", "Taiwan", "150"},
				{"몽골", "Mongol", "138"},
				{"러시아공화국", "Russia", "132"},
				{"우즈베키스탄", "Uzbekistan", "150"},
				{"카자흐스탄", "Kazakhstan", "210"},
				
				{"베트남", "Vietnam", "114"},
				{"라오스", "Laos", "120"},
				{"캄보디아", "Cambodia", "120"},
				{"미얀마", "Myanmar", "432"},
				{"인도", "India", "102"},
				{"파키스탄", "Pakistan", "162"},
				{"방글라데시", "Bangladesh", "120"},
				{"네팔", "Nepal", "276"},
				{"키르키즈스탄", "Kyrgyzstan", "240"},
				{"일본", "Japan", "168"},
				{"스리랑카", "Sri Lanka", "198"},
		};
		array = temp;
	}
	/**
	 * Returns the field itself, so changes a caller makes show up here.
	 */
	public String[][] getArray(){ return array;}
	/**
	 * Each value is followed by "/" and each row by a newline, e.g. "중국/China/65/\n" for the first
	 * row.
	 */
	public String toString()
	{
		String str = "";
		for(String[] arrS : array)
		{
			for(String s : arrS)
				str += s + "/";
			str += "\n";
		}
		return str;
	}
	
	public int getLength(){return array.length;}
}
