package com.nortedor.software.ggm.Util;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.nortedor.software.ggm.Dialog.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesUtil {

    /**
     * Copies the bundled installer to Downloads/GGM SERVER once. An existing file is never
     * overwritten; a copy that fails is deleted. Any exception is only logged.
     */
    public static void copyAssets(Activity activity){
        AssetManager assetManager = activity.getAssets();


        try {
            //Cria a pasta download se não existir
            final File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            if(!download.exists()){
                download.mkdirs();
            }
            //Cria a pasta GGM SERVER
            File lolServer = new File(download,"GGM SERVER");
            if(!lolServer.exists()){
                lolServer.mkdirs();
            }

            //Verifica se há espaço para adiiconar o aquivo na pasta GGM SERVER
            if(getFreeSpace(lolServer.getPath()) > 1){
                File lol = new File(lolServer,"ggm_server_setup.exe");

                if(!lol.exists()) {

                    InputStream in = assetManager.open("ggm_server_setup.exe");

                    OutputStream out = new FileOutputStream(lol);

                    try {
                        //Lê o arquivo ggm_server_setup e escreve no aquivo criado na pasta GGM SERVER
                        copyFile(in, out);

                        out.flush();
                    } catch (IOException e) {
                        // A partial copy is removed so a later call copies it again.
                        lol.delete();
                        throw e;
                    } finally {
                        in.close();
                        out.close();
                    }

                }

            }else{
                //sem espaço na memoria
                DialogUtil.semEspaco(activity);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream. Only the bytes read are written, since the last chunk
        // may be partial.
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    //Espaço livre em MB
    private static long getFreeSpace(String path) {
        StatFs stat = new StatFs(path);
        // Example: 5,000 blocks × 4,096 bytes = 20,480,000 bytes, divided by 1,048,576 gives 19
        // MB.
        return (stat.getAvailableBlocksLong() * stat.getBlockSizeLong()) / (1024 * 1024);
    }

}
