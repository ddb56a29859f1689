package jp.dratador.srk;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int abar=0x7f020000;
        public static final int adsbtn=0x7f020001;
        public static final int adsbtn_f=0x7f020002;
        public static final int adwbtn=0x7f020003;
        public static final int adwbtn_f=0x7f020004;
        public static final int apoint=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int info=0x7f020007;
        public static final int navibk=0x7f020008;
    }
    public static final class id {
        public static final int adView=0x7f050000;
        public static final int btn0=0x7f050010;
        public static final int btn1=0x7f05000d;
        public static final int btn2=0x7f05000e;
        public static final int btn3=0x7f05000f;
        public static final int btn4=0x7f05000a;
        public static final int btn5=0x7f05000b;
        public static final int btn6=0x7f05000c;
        public static final int btn7=0x7f050007;
        public static final int btn8=0x7f050008;
        public static final int btn9=0x7f050009;
        public static final int btnc=0x7f050012;
        public static final int btndot=0x7f050011;
        public static final int button1=0x7f050013;
        public static final int button2=0x7f050002;
        public static final int et1=0x7f050004;
        public static final int et2=0x7f05001d;
        public static final int et3=0x7f050018;
        public static final int et4=0x7f05001e;
        public static final int et5=0x7f05001f;
        public static final int imageview5=0x7f050015;
        public static final int spinner=0x7f050005;
        public static final int tv=0x7f050001;
        public static final int tv10=0x7f050006;
        public static final int tv11=0x7f050017;
        public static final int tv12=0x7f05001c;
        public static final int tv2=0x7f050003;
        public static final int tv21=0x7f050016;
        public static final int tv22=0x7f05001a;
        public static final int tv23=0x7f05001b;
        public static final int tv31=0x7f050019;
        public static final int tv32=0x7f050020;
        public static final int webkit=0x7f050014;
    }
    public static final class layout {
        public static final int input=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int alertgenzaichi=0x7f040002;
        public static final int app_name=0x7f040001;
        public static final int error=0x7f040003;
        public static final int genzaichisoushin=0x7f040004;
        public static final int getlocation=0x7f040005;
        public static final int hello=0x7f040000;
        public static final int ichijyouhounashi=0x7f040006;
        public static final int koushiki=0x7f040007;
        public static final int modoru=0x7f040013;
        public static final int senryou=0x7f040008;
        public static final int senryoutouroku=0x7f040009;
        public static final int seshiumu134=0x7f04000a;
        public static final int seshiumu137=0x7f04000b;
        public static final int shinai=0x7f04000c;
        public static final int sokuteisoushin=0x7f04000d;
        public static final int soushin=0x7f04000e;
        public static final int soushindekinai=0x7f04000f;
        public static final int user=0x7f040010;
        public static final int youso=0x7f040011;
        public static final int soushindekita=0x7f040012;
    }
}
