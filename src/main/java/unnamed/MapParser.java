/*
 * Turns a map text resource into a byte grid indexed by layer, row and column. The text is split
 * on '='. The fourth field gives the layer, row and column counts, and the fifth lists the tile
 * numbers in that order, each stored minus one, so 0 in the file becomes -1.
 */
package unnamed;

public final class MapParser 
{	
	/*
	 * 文本文件记载了该地图的数据信息
	 * 包含图层数、行数、列数
	 * 以及按照每个图层逐行逐列记载的图块编号
	 */
	public static byte[][][] parseMapData(String path)
	{
        final char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-' };
        final String str = "载入地图数据=====================";
        final String text = TextResources.instance.readText(path);
        final String[] arr = TextResources.split(text, "=");
        final String[] arr2 = TextResources.split(arr[3], ",");
        int ceng = Integer.parseInt(arr2[0]);
        int hang = Integer.parseInt(arr2[1]);
        int lie = Integer.parseInt(arr2[2]);
        byte[][][] data = new byte[ceng][hang][lie];
        String s = "";
        int i = 0;
        // Only digits and '-' are collected, and every other character is skipped. A value is
        // stored only when a ',' or ';' follows it, so the last number needs a separator after it.
        for (int j = 0; j < arr[4].length(); j++)
        {
            if (arr[4].charAt(j) == ',')
            {
                // The running index i is split into layer, row and column: with 2 rows and 3
                // columns, i = 7 gives layer 1, row (7/3)%2 = 0, column 1.
                data[i / (hang * lie)][i / lie % hang][i % lie] = (byte) (Integer.parseInt(s) - 1);
                s = "";
                i++;
            }
            else if (arr[4].charAt(j) == ';')
            {
                data[i / (hang * lie)][i / lie % hang][i % lie] = (byte) (Integer.parseInt(s) - 1);
                s = "";
                i++;
            }
            else
            {
                for (int j2 = 0; j2 < digits.length; j2++)
                {
                    if (arr[4].charAt(j) == digits[j2])
                    {
                        s += arr[4].charAt(j);
                    }
                }
            }
        }
        final String str2 = "数据载入完毕-----------------------------------";
        return data;
	}
}
