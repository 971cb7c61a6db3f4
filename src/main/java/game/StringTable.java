package game;

import app.asset.PlatformUtility;
import app.util.RandomSource;
import java.util.ArrayList;
import java.util.List;

public abstract class StringTable {

	/**字符串表信息数组。*/
	public static ArrayList strings = new ArrayList();
	/**
	 * 获取指定索引处的字符串
	 * @param index 索引值
	 * @return 字符串
	 */
	public static String getString(int index){
		String string;
		// Out-of-range indices yield "N/A" instead of throwing.
		if(index < 0 || index >= strings.size()){
			string = "N/A";
		}
		else{
			return (String)strings.get(index);
		}

		return string;
	}

	/**
	 * Quotes toggle quoting and are dropped, so commas inside quotes stay in the value. A doubled
	 * quote produces no character. An empty line gives one empty field.
	 */
	private static String[] parseCsvLine(String line) {
		boolean inQuotes = false;
		List<String> values = new ArrayList<>();
		StringBuilder currentValue = new StringBuilder();

		// 遍历每一个字符
		for (char c : line.toCharArray()) {
			if (inQuotes) {
				if (c == '"') {
					inQuotes = false;
				} else {
					currentValue.append(c);
				}
			} else {
				if (c == '"') {
					inQuotes = true;
				} else if (c == ',') {
					values.add(currentValue.toString());
					currentValue = new StringBuilder();
				} else {
					currentValue.append(c);
				}
			}
		}

		values.add(currentValue.toString()); // 最后一个元素

		// 返回数组形式
		return values.toArray(new String[0]);
	}
	
	/**
	 * 加载索引表
	 * @param data 字符组
	 */
	public static void loadStringTable(byte[] data) { 
		String text = PlatformUtility.bytesToUtf8(data);

		strings.clear();
		int languageIndex = RandomSource.getInstance().getLanguageIndex();

		// Splits on \n; a trailing \r is dropped from each data row. Row 0 is the header and
		// fixes the expected column count.
		String[] all = text.split("\n");
		String[] head = parseCsvLine(all[0]);
		for (int i = 1; i < all.length; i++) { 
			String row = all[i].endsWith("\r") ? all[i].substring(0, all[i].length() - 1) : all[i];
			String[] value = parseCsvLine(row);
			//每个表行可以包含翻译

			if(value==null){
				continue;
			}
			// Rows with an empty key are skipped. Strings are indexed by order of appearance, not
			// by the first-column value.
			if(value[0].length() == 0){
				//该行索引是空的，请忽略
				continue;
			}
			else {
				// The fallback reads column 1, or an empty string when the row has only a key.
				if (value.length!=head.length) {
					String fallback = value.length > 1 ? value[1] : "";
					System.err.println("警告：第 "+(i+1)+" 行的翻譯表格數有問題！使用英文翻譯: " + fallback);
					// '$' and '*' stand in for commas and newlines, which cannot appear raw in a
					// field.
					strings.add(fallback.replace('$', ',').replace('*', '\n'));
				}
				else {
					// Column 0 is the key, so language index 0 reads column 1.
					strings.add(value[languageIndex+1].replace('$', ',').replace('*', '\n'));
				}
				try { 
					Integer.parseInt(value[0]);
				} catch (Exception e) {
				}
			}
		}
	}
}
