import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable
{
    public static Random RNG = null;
    public static Image I = null;
    public static M T = null;
    public static Graphics G = null;

    public static int KC = 0;
    public static int KP = 0;
    /**
     * A scratch array; the shown code uses only IC[0], as the counter of the loop that fills week.
     */
    public static int[] IC = null;
    /**
     * Wall-clock time in whole seconds since the epoch, read once per frame, so every timeField
     * call in one frame sees the same moment.
     */
    public static int time = 0;
    public static int dayofweek = 0;
    public static String datetext = null;
    /**
     * Minutes left in the lecture, or a flag: 400 after 18:05, 450 before 9:00, 500 in a break or
     * at 19:00 and later. In the countdown branch, whole hours move to osth and this keeps only
     * the minutes part.
     */
    public static int ostm = 0;
    public static int osth = 0;
    /**
     * Counts frames drawn since R started.
     */
    public static int k;
	public static String daytext = null;
	/**
	 * Hours and minutes left until lunch at 12:20, split from a single count of minutes.
	 */
	public static int obedh;
	public static int obedmin;
	/**
	 * Seconds part of both countdowns, from 1 to 60.
	 */
	public static int osts;
	public static int percent;
	/**
	 * Minutes already passed out of a 95-minute lecture.
	 */
	public static int vsegomin;
	public static String timetext = null;
	public static String[] week = null;

    public M()
    {
		// Passing false lets key events reach keyPressed and keyReleased.
		super(false);
        this.setFullScreenMode(true);
    }
    public void paint(Graphics g)
    {
        // Copies the image that R draws into onto the screen.
        g.drawImage(I, 0, 0, Graphics.LEFT|Graphics.TOP);
    }
    public void run()
    {
        // Any exception from R, including an interrupted sleep, ends this thread without any
        // output.
        try {    R();   }
		catch (Exception e) { }
    }

	public void keyPressed(int keyCode)
	{
		// KC keeps the last key pressed, while KP stays nonzero only while a key is held, because
		// keyReleased clears it.
		M.KC = keyCode;
        M.KP = keyCode;
    }

	public void keyReleased(int keyCode) { M.KP = 0; }

    public static void R() throws Exception
    {
		//  ===== Initialization =====
		M.RNG   = new Random();

        M.IC = new int[25];
        M.KC = 0;
        M.KP = 0;
		M.time = 0;
        M.dayofweek = 0;
		M.ostm = 0;
		M.osts = 0;
		M.osth = 0;
        M.k = 0;
		M.obedh = 0;
		M.obedmin = 0;
		M.vsegomin = 0;
		M.percent = 0;
        M.datetext = new String();
        M.timetext = new String();
        M.daytext = new String();
		week = new String[7];

		for (IC[0] = 0; IC[0] <= 6; IC[0]++)
			week[IC[0]] = new String();


        M.k = 0;
        do
        {
			// Clears the whole image so that text from the previous frame does not remain.
			G.setColor(0, 0, 0);
			G.fillRect(0, 0, I.getWidth(), I.getHeight());



			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			G.setColor(50, 80, 50);
			G.drawString("(c) John Sample, 2007", 5, 117, Graphics.LEFT|Graphics.TOP);

			G.setColor(255, 255, 255);

            // Integer division by 1000 drops the milliseconds.
            M.time = (int) (( System.currentTimeMillis() / 1000));
            M.datetext = String.valueOf( timeField(Calendar.DAY_OF_MONTH) );
						    M.datetext += '.';
            // Calendar.MONTH counts from zero, so March gives 2 and is shown as 3.
            M.datetext += ( timeField(Calendar.MONTH) + 1 );
						    M.datetext += '.';
            M.datetext += timeField(Calendar.YEAR);

            M.timetext = String.valueOf( timeField(Calendar.HOUR_OF_DAY) );
						    M.timetext += ':';
            M.timetext += timeField(Calendar.MINUTE);
						    M.timetext += ':';
            M.timetext += timeField(Calendar.SECOND);

			week[0] = "Воскресенье";
			week[1] = "Понедельник";
			week[2] = "Вторник";
			week[3] = "Среда";
			week[4] = "Четверг";
			week[5] = "Пятница";
			week[6] = "Суббота";


        	// Calendar.DAY_OF_WEEK counts Sunday as 1. That is why week[0] is Sunday and the index
        	// is dayofweek-1.
        	M.dayofweek = timeField(Calendar.DAY_OF_WEEK);
			daytext = week[dayofweek-1];
            G.drawString( M.datetext , 2 , 2, Graphics.LEFT|Graphics.TOP);

			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
			G.setColor(55, 100, 100);
            G.drawString( M.timetext , 40 , 15, Graphics.LEFT|Graphics.TOP);
			G.setColor(255, 100, 0);
            // The first copy, drawn one pixel to the right in a darker colour, shows as a shadow
            // behind the orange text.
            G.drawString( M.timetext , 40-1 , 15, Graphics.LEFT|Graphics.TOP);

			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			G.setColor(255, 255, 255);
            // Right-aligns the text at x=117 on the basis of about 5 px per character; a
            // 7-character name starts at x=82.
            G.drawString( daytext , 117-daytext.length()*5, 2, Graphics.LEFT|Graphics.TOP);

			G.setFont(Font.getDefaultFont());

			// minutes left until the end of the current lecture;
			// 400 = classes are over, 450 = before classes, 500 = break
			if( timeField(Calendar.HOUR_OF_DAY) == 9 )
			{
				// At 9:10 this gives 59-10+35 = 84 minutes. The count reaches 0 at 10:34 through
				// the next branch, and osts supplies the last seconds, so the lecture ends at
				// 10:35.
				ostm = 59 - timeField(Calendar.MINUTE) + 35;
            }
			else if( ( timeField(Calendar.HOUR_OF_DAY) == 10  ) &
				(  timeField(Calendar.MINUTE) < 35 )
				)
			{
				ostm = 34 - timeField(Calendar.MINUTE);
			}
			else if( ( timeField(Calendar.HOUR_OF_DAY) == 10 ) &
				(  timeField(Calendar.MINUTE) >= 45 )
				)
			{
				// At 10:45 this gives 79+15 = 94, and the count runs down to 12:20. The branches
				// at 14:45 and 16:30 follow the same pattern, ending at 16:20 and 18:05.
				ostm = 79 + ( 60 - timeField(Calendar.MINUTE) );
			}
			else if( timeField(Calendar.HOUR_OF_DAY) == 11 )
			{
				ostm = 60 - timeField(Calendar.MINUTE) + 19;
			}
			else if( ( timeField(Calendar.HOUR_OF_DAY) == 12  ) &
				(  timeField(Calendar.MINUTE) < 20 )
				)
			{
				ostm = 19 - timeField(Calendar.MINUTE);
			}
			else if( timeField(Calendar.HOUR_OF_DAY) == 13 )
			{
				// At 13:00 this gives 94, and the count ends at 14:35.
				ostm = 34 + ( 60 - timeField(Calendar.MINUTE) );
			}
			else if( ( timeField(Calendar.HOUR_OF_DAY) == 14  ) &
				(  timeField(Calendar.MINUTE) < 35 )
				)
			{
				ostm = 34 - timeField(Calendar.MINUTE);
			}
			else if( ( timeField(Calendar.HOUR_OF_DAY) == 14 ) &
				(  timeField(Calendar.MINUTE) >= 45 )
				)
			{
				ostm = 79 + ( 60 - timeField(Calendar.MINUTE) );
			}
			else if( timeField(Calendar.HOUR_OF_DAY) == 15 )
			{
				ostm = 19 + ( 60 - timeField(Calendar.MINUTE) );
	 		}
			else if( ( timeField(Calendar.HOUR_OF_DAY) == 16  ) &
				(  timeField(Calendar.MINUTE) < 20 )
				)
			{
				ostm = 19 - timeField(Calendar.MINUTE);
			}
			else if( ( timeField(Calendar.HOUR_OF_DAY) == 16 ) &
				(  timeField(Calendar.MINUTE) >= 30 )
				)
			{
				ostm = 64 + ( 60 - timeField(Calendar.MINUTE) );
			}
			else if( timeField(Calendar.HOUR_OF_DAY) == 17 )
			{
				ostm = 4  + ( 60 - timeField(Calendar.MINUTE) );
			}
			else if( ( timeField(Calendar.HOUR_OF_DAY) == 18  ) &
				(  timeField(Calendar.MINUTE) < 5 )
				)
			{
				ostm = 4 - timeField(Calendar.MINUTE);
			}
			else if( ( timeField(Calendar.HOUR_OF_DAY) == 18 ) &
				(  timeField(Calendar.MINUTE) >= 5 )
				)
			{
				ostm = 400;
			}
			else if( timeField(Calendar.HOUR_OF_DAY) < 9)
			{
				ostm = 450;
			}
			else
			{
				// Reached from 10:35 to 10:44, 12:20 to 12:59, 14:35 to 14:44, 16:20 to 16:29, and
				// at 19:00 or later.
				ostm = 500;
			}

			// Second 0 gives 60 and second 59 gives 1, so minutes plus osts add up to the full
			// time left.
			osts = 60 - timeField(Calendar.SECOND);


			G.setColor(150, 150, 255);

			// Branch order sets priority: Saturday or Sunday, then the January session, then the
			// after-hours, early and break flags. Only the remaining case shows a countdown.
			if( ( M.dayofweek == Calendar.SATURDAY ) | ( M.dayofweek == Calendar.SUNDAY ) )
			{
				G.drawString("Выходной! Гыгы)" , 15 , 50, Graphics.LEFT|Graphics.TOP);
			}
			else if( (  timeField(Calendar.DATE) > 8 ) &
				(  timeField(Calendar.MONTH) == Calendar.JANUARY )
			   )
            {
				G.drawString("Сессия((" , 15 , 50, Graphics.LEFT|Graphics.TOP);
			}
			else if( M.ostm == 400 )
			{
				G.drawString("Давно пора домой!", 5 , 50, Graphics.LEFT|Graphics.TOP);
			}
			else if( ( M.ostm == 450 ) | ( timeField(Calendar.HOUR_OF_DAY) >= 19) )
			{
				G.drawString("Какой нафиг универ! ", 10 , 50, Graphics.LEFT|Graphics.TOP);
				G.drawString("Рано ещё!", 30 , 65, Graphics.LEFT|Graphics.TOP);
			}
			else if( M.ostm == 500 )
			{
				G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
	            G.setColor(255, 50, 50);
				G.drawString("Перерыв!", 25 , 50, Graphics.LEFT|Graphics.TOP);
				G.setFont(Font.getDefaultFont());
			}
            else
            {

				osth = 0;
                // For example, 84 becomes osth 1 and ostm 24.
                if( M.ostm >=60 )
				{
					osth = M.ostm / 60;
					M.ostm %= 60;
				}


                G.setColor(255, 255, 0);
                if( M.osth != 0 )
                {
                     G.drawString("До конца лекции: ", 5 , 33, Graphics.LEFT|Graphics.TOP);
					 G.setColor(255, 150, 0);
                     G.drawString( "" + M.osth + " ч " + M.ostm + " мин " + M.osts + " сек" , 25, 47, Graphics.LEFT|Graphics.TOP);
                }
                else if( M.ostm != 0 )
                {
                     G.drawString("До конца лекции: ", 5 , 33, Graphics.LEFT|Graphics.TOP);
					 G.setColor(255, 150, 0);
                     G.drawString("" + M.ostm + " мин " + M.osts + " сек" , 25, 47, Graphics.LEFT|Graphics.TOP);
                }
                else
                {
                     G.drawString("До конца лекции: ", 5 , 33, Graphics.LEFT|Graphics.TOP);
					 G.setColor(255, 150, 0);
                     G.drawString( ""+M.osts + " сек" , 25, 47, Graphics.LEFT|Graphics.TOP);
                }
				vsegomin = 95 - ( M.osth * 60 + M.ostm );
				// At 9:10, vsegomin = 95-84 = 11, so percent = 1100/95 - 1 = 10. At 9:00 the
				// result is 0, and on the last minute (ostm 0) it is 99.
				percent = ((vsegomin) * 100)/95 - 1;

				/* progress bar */
				G.setColor(200, 200, 255 );
				G.fillRoundRect(5, 65, 110, 15, 2, 2);
				G.setColor(100, 100, 255 );
				G.drawRoundRect(5, 65, 110, 15, 2, 2);

				G.setColor(100, 100, 255 );
				// Scales percent to the 110-px frame: 10 % fills 11 px.
				G.fillRoundRect(5, 65, 110*percent/100, 15, 2, 2);

				G.setColor( 0, 0, 0);
				G.drawString("" + percent + " % выполнено", 18 , 67, Graphics.LEFT|Graphics.TOP);
            }

            G.setColor(150, 150, 255);
			// The lunch countdown appears only on weekdays outside January and before 18:00.
			if( ( M.dayofweek != Calendar.SATURDAY ) & ( M.dayofweek != Calendar.SUNDAY ) &
				(  timeField(Calendar.MONTH) != Calendar.JANUARY ) &
				(  timeField(Calendar.HOUR_OF_DAY) < 18 )
			   )
			{
				// At 10:40, obedh is 2 and obedmin = 120+19-40 = 99, which splits into 1 h 39 min,
				// counting down to 12:19 plus osts seconds.
				obedh = 12 - timeField(Calendar.HOUR_OF_DAY);
				obedmin = 60*obedh + 19 - timeField(Calendar.MINUTE);
				obedh = obedmin / 60;
				obedmin %= 60;

				G.setColor(255, 255, 0);
				// Text is drawn only for hours 9 to 11; before 9:00 the values are computed but
				// nothing is drawn here.
				if( ( timeField(Calendar.HOUR_OF_DAY) < 12 ) &
					(  timeField(Calendar.HOUR_OF_DAY) > 8 )
				  )
				{
					 G.drawString("До обеда:" , 5 , 85, Graphics.LEFT|Graphics.TOP);
					 G.setColor(255, 150, 0);
					 if( obedh != 0 )
						G.drawString( ""+obedh + " ч "+obedmin + " мин " + M.osts + " сек" , 25, 100, Graphics.LEFT|Graphics.TOP);
					 else
						G.drawString(""+obedmin + " мин " + M.osts + " сек" , 25, 100, Graphics.LEFT|Graphics.TOP);
				}
				else if( ( timeField(Calendar.HOUR_OF_DAY) == 12  ) &
					(  timeField(Calendar.MINUTE) < 20 )
				   )
				{
					 G.setColor(255, 255, 0);
					 G.drawString("До обеда: " , 5 , 85, Graphics.LEFT|Graphics.TOP);
					 G.setColor(255, 150, 0);
					 G.drawString( ""+(19 - timeField(Calendar.MINUTE)) + " мин " + M.osts + " сек" , 25, 100, Graphics.LEFT|Graphics.TOP);
				}
				else if( ( timeField(Calendar.HOUR_OF_DAY) == 12 ) &
					(  timeField(Calendar.MINUTE) >= 20 )
				   )
				{
					 G.setColor(255, 255, 0);
					 G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
					 G.drawString("Обед!" , 30 , 85, Graphics.LEFT|Graphics.TOP);
					 G.setFont(Font.getDefaultFont());
					 G.setColor(255, 150, 0);
				}
				else if( timeField(Calendar.HOUR_OF_DAY) > 12 )
				{
					 G.setColor(150, 150, 255);
					 G.drawString("Обед уже был. (((" , 5 , 85, Graphics.LEFT|Graphics.TOP);
				}
			}

            T.repaint();
            // serviceRepaints blocks until paint has run, so the frame is on screen before the
            // sleep.
            T.serviceRepaints();



            // Redraws about three times a second, so the seconds display keeps up.
            Thread.sleep(300);
            M.k++;


        } while(!(( timeField(Calendar.HOUR_OF_DAY) == 18 ) &
				(  timeField(Calendar.MINUTE) >= 10 ) |
				(  timeField(Calendar.HOUR_OF_DAY) > 18) |
				(  timeField(Calendar.HOUR_OF_DAY) < 8)
				));

        FW.fw.destroyApp(true);
    }

    // a calendar field of the moment stored in time
    private static int timeField(int field)
    {
        // Builds a fresh Calendar on each call. The cast to long before multiplying by 1000 keeps
        // seconds since the epoch from overflowing int.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(((long)(M.time))*1000));
        return cal.get(field);
    }
}
