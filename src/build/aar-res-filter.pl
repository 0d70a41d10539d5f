#!/usr/bin/perl
# Rewrites an unpacked AAR's res folder (written by aapt2) into what aapt v1 reads:
#   <id name="x"/>                     -> <item type="id" name="x"/>
#   <macro name="m">v</macro>, @macro/m -> v inlined, the macro dropped
#   <attr name="android:x" format=".."> -> no format (aapt v1: "has already been defined")
#   <dimen name="d">30%</dimen>          -> a fraction item
#   "@id/x" outside values              -> "@+id/x" (forward references in one layout)
use strict; use warnings; use File::Find;
my $res = shift or die "usage: aar-res-filter.pl <res dir>\n";
my (@files, %macro);
find(sub { push @files, $File::Find::name if /\.xml$/ && -f }, $res);
sub slurp { local $/; open my $f, '<', $_[0] or die "$_[0]: $!"; my $s = <$f>; close $f; $s }
for my $f (@files) {
  next unless $f =~ m{/values[^/]*/[^/]+$};
  my $s = slurp($f);
  while ($s =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $macro{$1} = $2 }
}
for (1 .. 5) { for my $k (keys %macro) { $macro{$k} =~ s{\@macro/([\w.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge } }
for my $f (@files) {
  my $s = slurp($f); my $o = $s;
  $s =~ s{\@macro/([\w.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge;
  if ($f =~ m{/values[^/]*/[^/]+$}) {
    $s =~ s{<macro\s+name="[^"]+"\s*>.*?</macro>\s*}{}gs;
    $s =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    $s =~ s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    $s =~ s{<attr\b([^>]*\bname="android:[^>]*)>}{my $a = $1; $a =~ s/\s+format="[^"]*"//; "<attr$a>"}ge;
    $s =~ s{<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
  } else {
    $s =~ s{"\@id/}{"\@+id/}g;
  }
  next if $s eq $o;
  open my $w, '>', $f or die "$f: $!"; print $w $s; close $w;
}
