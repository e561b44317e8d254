/*
 * Maps a status code string to an Error object with a short message, a longer description and a
 * success flag. Codes 100, 101, 102 and 199 get status true; 201, 301, 302, 303 and 399 get status
 * false. Any other code gets status false, the message "error code is not defined" and an empty
 * description.
 */
package com.weltatix.investor.utils;

public class ServiceMessages {

    /**
     * errorCode must not be null: a switch on a null String throws NullPointerException. The
     * matching is exact, so " 100" or "100 " falls to the default case.
     */
    public  Error getErrorMessage(String errorCode){
        Error error = new Error(errorCode);
        switch (errorCode){
            case "100":
                error.setMessage("update successful");
                error.setDescription("yeni veriler gelmiştir");
                error.setStatus(true);
                break;
            case "101":
                error.setMessage("up-to-date");
                error.setDescription("versiyon aynı olduğundan, güncelleme gelmemiştir");
                error.setStatus(true);
                break;
            case "102":
                error.setMessage("list null or empty");
                error.setDescription("İşlem başarılı ama veritabanında veri bulunamadı");
                error.setStatus(true);
                break;
            case "199":
                error.setMessage("post successful");
                error.setDescription("post edilen veri başarılı");
                error.setStatus(true);
                break;
            case "201":
                error.setMessage("db error");
                error.setDescription("db hatası alındığında");
                error.setStatus(false);
                break;
            case "301":
                error.setMessage("invalid type");
                error.setDescription("yanlış type girildiğinde");
                error.setStatus(false);
                break;
            case "302":
                error.setMessage("invalid_language");
                error.setDescription("yanlış dil girildiğinde");
                error.setStatus(false);
                break;
            case "303":
                error.setMessage("invalid request");
                error.setDescription("geçersiz request girildiğinde");
                error.setStatus(false);
                break;
            case "399":
                error.setMessage("post failed");
                error.setDescription("post edilen veri başarısız");
                error.setStatus(false);
                break;
            // An unknown code still returns an object instead of null, so callers can always read
            // its status.
            default:
                error.setMessage("error code is not defined");
                error.setDescription("");
                error.setStatus(false);
        }
        return error;
    }
}
