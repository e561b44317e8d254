// Native token encoder for SplashActivity.splashEnc (library "cppLib").
// token = lowercase hex (two digits per byte) of localData[i] XOR SuData[i % len(SuData)];
// with an empty SuData the bytes of localData are written unchanged.
#include <jni.h>

#include <string>

static std::string encode(const char *data, const char *key) {
    static const char HEX[] = "0123456789abcdef";
    std::string in(data != nullptr ? data : "");
    std::string k(key != nullptr ? key : "");
    std::string out;
    out.reserve(in.size() * 2);
    for (std::string::size_type i = 0; i < in.size(); ++i) {
        unsigned char b = static_cast<unsigned char>(in[i]);
        if (!k.empty()) {
            b ^= static_cast<unsigned char>(k[i % k.size()]);
        }
        out.push_back(HEX[b >> 4]);
        out.push_back(HEX[b & 0x0f]);
    }
    return out;
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_weltatix_investor_objects_SplashActivity_splashEnc(JNIEnv *env, jclass,
                                                            jstring localData, jstring SuData) {
    const char *data = localData != nullptr ? env->GetStringUTFChars(localData, nullptr) : nullptr;
    const char *key = SuData != nullptr ? env->GetStringUTFChars(SuData, nullptr) : nullptr;

    std::string token = encode(data, key);

    if (data != nullptr) {
        env->ReleaseStringUTFChars(localData, data);
    }
    if (key != nullptr) {
        env->ReleaseStringUTFChars(SuData, key);
    }
    return env->NewStringUTF(token.c_str());
}
