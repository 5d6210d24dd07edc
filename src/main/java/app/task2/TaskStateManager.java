/*
 * Keeps per-slot task state for five slots in static arrays and folds incoming status codes into
 * it. updateStatus, under the flags lock shared with ProgressNotification, tracks a holding bit
 * 0x200000, finishes slots marked 0x100000, merges codes into flags and forwards small codes to
 * the native bridge for accepted status bytes. Code 15 also closes the native task and sends the
 * stop answer to every shell TaskRunner has registered for the slot.
 */
package app.task2;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

import app.shell.Shell;

@SuppressWarnings("WeakerAccess")
public class TaskStateManager
{
    /**
     * Indexed by slot 0 to 4; bit 0x100000 is what findForegroundSlot looks for and
     * ProgressNotification skips when handing over the foreground.
     */
    public static final int[] flags = new int[5];
    public static final byte[] statuses = new byte[5];
    public static final int[] pendingCodes = new int[5];
    public static final String[] messages = new String[5];

    /**
     * Returns the lowest slot with bit 0x100000 set, or -1 when none has it.
     */
    public static int findForegroundSlot()
    {
        synchronized (flags)
        {
            for (int i = 0; i < flags.length; ++i)
                if ((flags[i] & 0x100000) != 0)
                    return i;
        }
        return -1;
    }

    /**
     * slot must lie in 0 to 4; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static void updateStatus(ZipArchiverService service, int slot, int code)
    {
        synchronized (flags)
        {
            // bit 0x200000 stays set until code 0x210000 or 15 arrives
            if ((flags[slot] & 0x200000) == 0x200000)
            {
                if (code == 0x210000 || code == 15)
                    flags[slot] = flags[slot] & ~0x200000;
                // While the bit is held, only code 15 goes on; 0x210000 clears the bit but is
                // itself dropped.
                if (code != 15)
                    return;
            }
            // Code 0x200000 only sets the holding bit and is not stored as a status.
            if (code == 0x200000)
            {
                flags[slot] = flags[slot] | 0x200000;
                return;
            }
            // A slot marked 0x100000 is finished through the service on code 15, skipping all the
            // handling below.
            if ((flags[slot] & 0x100000) == 0x100000 && code == 15)
            {
                try
                {
                    service.finishTask(slot, 0);
                }
                catch (Exception ignored)
                {
                }
                return;
            }
            // When the low four bits are 15, a nonzero code is ORed in: flags 0x0F with code 0x100
            // gives 0x10F; otherwise the code replaces flags.
            if ((flags[slot] & 0xf) == 15 && code != 0)
                flags[slot] = flags[slot] | code;
            else
                flags[slot] = code;

            // Codes below 255 reach the native side depending on the slot's status byte; larger
            // ones act only if they carry bit 0x100000.
            if (code < 255)
            {
                // Listed statuses forward the code when the bridge is ready; 4, 10 and 13 skip the
                // bridge but still reach the code-15 handling, and any other status stops here.
                switch (statuses[slot])
                {
                    case -127:
                    case -121:
                    case -117:
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 11:
                        if (C2JBridge.ready)
                        {
                            C2JBridge.cSetStatus(slot, (byte) code);
                            if (code == 0)
                            {
                                // Code 0 also sends ExtractOptions to the bridge as options 1 and
                                // 4, with skipRepackage as 1 or 0.
                                C2JBridge.cSetOption(1, ExtractOptions.pathListMode);
                                C2JBridge.cSetOption(4, ExtractOptions.skipRepackage ? 1 : 0);
                            }
                        }
                        break;
                    case 4:
                    case 10:
                    case 13:
                        break;
                    default:
                        return;
                }
                // Closes the native task and answers every shell registered under this slot with
                // its own stopAnswer.
                if (code == 15)
                {
                    C2JBridge.closeTask(slot);
                    synchronized (TaskRunner.activeTasks)
                    {
                        for (Shell item : TaskRunner.activeTasks)
                        {
                            if (item.handle == slot)
                                item.sendAnswer(item.stopAnswer);
                        }
                    }
                }
            } else if ((code & 0x100000) == 0x100000)
            {
                // Each step ignores its own exception so that the service finish still runs if
                // closing the native task fails.
                try
                {
                    C2JBridge.closeTask(slot);
                }
                catch (Exception ignored)
                {
                }
                try
                {
                    service.finishTask(slot, 0);
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }


}
