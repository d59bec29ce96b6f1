#!/bin/bash
# androidx.txt -> AAR/jar classes in target/(test-)classes; aapt -> R classes + res.apk for Robolectric. Args: localRepo offline=true|false
set -e; cd "$(dirname "$0")/.."
command -v aapt >/dev/null || { echo 'needs: apt-get install aapt android-framework-res'; exit 1; }
T=target/android L=build-tools/androidx.txt C=target/classes M=src/main/AndroidManifest.xml
S=$(cat "$0" $L $M $(find src/main/res -type f | sort) | md5sum)
[ "$S" = "$(cat $C/.android 2>/dev/null)" ] && exit
rm -rf $T; mkdir -p $T/r $T/aar $C target/test-classes
awk -F: 'BEGIN{print "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>"}
/^test$/{s="test"} NF>2&&!/^#/{print "<dependency><groupId>androidx."$1"</groupId><artifactId>"$2"</artifactId><version>"$3"</version><type>"($4?$4:"aar")"</type><scope>"(s?s:"compile")"</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"}
END{print "</dependencies></project>"}' $L > $T/pom.xml
mvn -B -q $([ "$2" = offline=true ] && echo -o) -Dmaven.repo.local="$1" -f $T/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:list -DoutputAbsoluteArtifactFilename -DoutputFile=$PWD/$T/deps.txt
P= R=
while IFS=': ' read -r g a t v s f; do
  f=${f%% *} d=$C x=$T/aar/$g.$a; [ $s = test ] && d=target/test-classes
  if [ $t = aar ]; then
    unzip -qo $f -d $x; f="$x/classes.jar $(ls $x/libs/*.jar 2>/dev/null || :)"
    P=$P:$(grep -o 'package="[^"]*"' $x/AndroidManifest.xml | cut -d'"' -f2)
    [ -d $x/res ] && { grep -rlE '<id |android:lStar' $x/res | xargs -r sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d'; R="$R -S $x/res"; }
  fi
  for j in $f; do unzip -qo $j -d $d; done
done < <(grep -E ':(compile|test):' $T/deps.txt)
rm -f {$C,target/test-classes}/module-info.class
sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity"/>&#' $M > $T/AndroidManifest.xml
aapt p -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S src/main/res $R -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J $T/r -F $T/res.apk
F=$(find $T/r -name R.java); sed -i 's/\(.*int ColorStateListItem_\)\(lStar = [0-9]*;\)/&\1android_\2/' $F
javac -nowarn -d $C $F
echo "$S" > $C/.android
