/*
 * Loads a mission's dialogue file into three tables: trigger rows of nine integers, per-line code
 * bytes and the line texts. findTalkAt matches a state and point against the trigger rows, and the
 * getters read the parsed tables only after loading has finished. loadTalk must run first, or the
 * getters return null or -1.
 */
package unnamed;

public final class MissionTalk {
   private String[] texts;
   private byte[][] codes;
   private int[][] rows;
   /**
    * True only after a file has been fully parsed; any parse failure leaves it false.
    */
   public boolean loaded = false;

   MissionTalk() {
   }

   public final void loadTalk(byte id) {
      // The id is appended in decimal, so talk 3 reads /missionTalk/talk_3.txt.
      this.loadFile(new StringBuffer("/missionTalk/talk_").append(id).append(".txt").toString());
   }

   public final String getText(int index) {
      return this.loaded ? this.texts[index] : null;
   }

   public final int getTalkId(int index) {
      return this.loaded ? this.rows[index][7] : -1;
   }

   public final byte[] getTalkBytes(int index) {
      return this.loaded ? this.codes[index] : null;
   }

   public final int[] getTalkRow(int index) {
      return this.loaded ? this.rows[index] : null;
   }

   /**
    * Returns the first row whose column 6 equals state and whose rectangle in columns 2 to 5
    * contains the point, or -1 when nothing matches or no rows exist.
    */
   public final int findTalkAt(int state, int width, int height) {
      if (this.rows != null) {
         for(int index = 0; index < this.rows.length; ++index) {
            if (this.rows[index][6] == state && FrameClock.inRect(width, height, this.rows[index][2], this.rows[index][3], this.rows[index][4], this.rows[index][5])) {
               return index;
            }
         }
      }

      return -1;
   }

   private void loadFile(String filename) {
      this.loaded = false;
      String content = TextResources.instance.readText(filename);
      if (content != null && content.length() != 0) {
         // The file holds the trigger table and the dialogue lines split by '&', each part in
         // CRLF-separated lines with '|'-separated fields.
         String[] parts = TextResources.split(content.trim(), "&");
         String[] table = TextResources.split(parts[0].trim(), "\r\n");
         String[] dialogue = TextResources.split(parts[1].trim(), "\r\n");
         // The table's first line is skipped, so each row i is parsed from line i + 1, and every
         // row must supply at least nine integer fields or parsing throws.
         this.rows = new int[table.length - 1][9];

         int i;
         int j;
         String[] fields;
         for(i = 0; i < this.rows.length; ++i) {
            fields = TextResources.split(table[i + 1].trim(), "|");

            for(j = 0; j < this.rows[i].length; ++j) {
               this.rows[i][j] = Integer.parseInt(fields[j]);
            }
         }

         this.texts = new String[dialogue.length - 1];
         this.codes = new byte[dialogue.length - 1][3];

         for(i = 0; i < this.texts.length; ++i) {
            // The first three fields of a dialogue line become code bytes and its last field is
            // the text; code 1 names a face image, or is -1 for none.
            fields = TextResources.split(dialogue[i], "|");

            for(j = 0; j < this.codes[i].length; ++j) {
               this.codes[i][j] = (byte)Integer.parseInt(fields[j]);
            }

            this.texts[i] = fields[fields.length - 1];
         }

         // Faces are loaded once per referencing line, before the icons, so they are ready before
         // loaded turns true.
         for(i = 0; i < this.codes.length; ++i) {
            if (this.codes[i][1] != -1) {
               ImageCache.loadFace(this.codes[i][1]);
            }
         }

         ImageCache.loadIcons();
         this.loaded = true;
      } else {
         // A missing or empty file clears all tables, so findTalkAt returns -1 and the getters
         // return null or -1.
         this.texts = null;
         this.codes = null;
         this.rows = null;
         System.out.println("当前关卡不存在对话");
      }
   }
}
